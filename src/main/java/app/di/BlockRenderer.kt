package app.di

import androidx.compose.runtime.Composable

@Composable
fun BlockRenderer(
    modifier: g0.h_2,
    seed: Long,
    title: String,
    colors: o0.c_2,
    flags: Int,
    selectedItem: H.C_2,
    onSelect: H.U_2
) {
    // Passes all arguments through unchanged and in the same order.
    SpinnerLoader(modifier, seed, title, colors, flags, selectedItem, onSelect)
}
