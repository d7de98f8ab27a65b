/*
 * Holds one photo spec's settings as a Serializable data class and turns them into a
 * CustomSpecInfo, parsing its string file and pixel sizes into integers.
 */
package com.cymezo.pro.network.model.bean.apiV2

import java.io.Serializable

data class PhotoParams(
  val group_pic_url: String = "",
  var background_color: List<SpecColorBean> = emptyList(),
  var file_size: List<String?> = emptyList(),
  var format: String = "jpg",
  var is_print: Boolean = false,
  var mm_size: List<String> = emptyList(),
  var px_size: List<String> = emptyList(),
  var spec_id: Int = 0,
  var spec_name: String = "",
  var size_description: String? = null,
  var icon_url: String = "",
  var ppi: Int = 300,
  var place_params: PlaceParams? = null,
  var can_custom_text: Boolean = false,
  var custom_text_box_height: Int = 0
) : Serializable {

  fun toCustomSpecInfo(): CustomSpecInfo {
    return CustomSpecInfo(
      file_size = file_size.map {
        // An entry that is null or not numeric becomes null instead of throwing.
        it?.toIntOrNull()
      },
      format = format,
      name = spec_name,
      ppi = ppi,
      px_size = px_size.map {
        // Every entry must be an integer string such as "413", since toInt throws
        // NumberFormatException otherwise.
        it.toInt()
      },
      background_colors = background_color
    )
  }
}
