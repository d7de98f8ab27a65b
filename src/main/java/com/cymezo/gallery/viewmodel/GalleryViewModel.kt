/*
 * Holds the gallery Album as LiveData and rebuilds it from MediaStore. query runs the query, parse
 * and assemble chain on the IO dispatcher inside viewModelScope. It then sets the result back on
 * the main dispatcher, so observers only ever get a complete Album.
 */
package com.cymezo.gallery.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cymezo.gallery.model.Album
import com.cymezo.gallery.query.assembleAlbum
import com.cymezo.gallery.query.parsePhotos
import com.cymezo.gallery.query.queryMediaCursor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class GalleryViewModel : ViewModel() {

    val album = MutableLiveData<Album>()

    /**
     * Each call launches its own coroutine, and when calls overlap the last one to finish sets the
     * value. An exception is printed and leaves the previous album in place.
     */
    @SuppressLint("Recycle", "InlinedApi")
    fun query(context: Context) = viewModelScope.launch {
        try {
            val newAlbum = withContext(Dispatchers.IO) {
                queryMediaCursor(context).parsePhotos().assembleAlbum()
            }
            // Setting value directly works because withContext has returned to viewModelScope's
            // main dispatcher.
            album.value = newAlbum
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
