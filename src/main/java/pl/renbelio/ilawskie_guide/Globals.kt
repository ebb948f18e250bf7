package pl.renbelio.ilawskie_guide

import com.google.android.gms.maps.model.LatLng

import pl.renbelio.ilawskie_guide.models.Quest

/**
 * Centre of the park: the map's starting camera and the fallback for points without coordinates.
 */
val MAP_CENTER = LatLng(53.5965, 19.5638)

/**
 * The quest whose points are open; FragmentQuest sets it and its point screens read it.
 */
var currentQuest: Quest? = null

/**
 * Raised by an answer so the open quest and the quest list rebuild themselves.
 */
var updateQuest = false
var updateQuestList = false
