package com.cymezo.ProfessionalIDPhoto.domain

import java.io.Serializable

/** A photo spec the legacy camera makes photos for. */
data class Spec(val spec_id: Int, val spec_name: String) : Serializable
