package app.di

internal data class ELKState(
    val isLoading: Boolean,
    val isError: Boolean,
    val isAnyChildWasLoaded: Boolean,

    val property: PartnerProperty,
    val elkData: ElkWidget
) {
    companion object {
        /**
         * Starting state shows loading with no error, so a spacer fills the slot until real data
         * arrives.
         */
        val DEFAULT = ELKState(
            isLoading = true,
            isError = false,
            // пока загружается дефолт, неактивен и дочерний виджет
            isAnyChildWasLoaded = false,
            property = PartnerProperty(),
            //по дефолту идет спейсер
            elkData = ELKSpacer()
        )
    }
}
