/*
 * Bundles the context, name, label and optional timeout for one profiling run.
 */
package com.pelvinex.mobileEnablement.displayCard.profiling

import android.content.Context

data class CardConfig(val context: Context, val name: String, val label: String, val timeout: Int?)
