/*
 * Builds a list of geofence radii, with the given radius first and larger rings chosen by usecase.
 */
package ru.selranex.friendsonmap.domain.entity

class GeofenceRadiusGenerator {
    companion object {
        fun createRadiusList(regularRadius: Float, usecase: SourceUsecase): List<Float> {
            val generatorList = mutableListOf<Float>()
            generatorList.add(regularRadius)

            // The wake usecase adds one ring 500 larger; every other usecase adds one 100 larger.
            when (usecase) {
                SourceUsecase.WakeOnGeofenceUsecase -> generatorList.add(regularRadius + 500)
                else -> {
                    generatorList.add(regularRadius + 100)
                    // Adds 1000 only when the +100 ring is below it, so 150 gives 150, 250, 1000
                    // and 950 gives 950, 1050.
                    if (generatorList.last() < 1_000) {
                        generatorList.add(1_000f)
                    }
                }
            }
            return generatorList
        }
    }
}
