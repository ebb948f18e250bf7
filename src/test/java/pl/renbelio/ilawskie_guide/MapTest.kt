/*
 * Drives the main map screen and the map detail screens through their UI and checks what each map
 * shows. openMap launches the app in English, opens the map from home, answers the location prompt
 * and waits until markers and the four geojson polylines are drawn. mapOf takes the GoogleMap out
 * of the MapView on the screen on top. The tests then tap markers, the map, the filter panel and
 * popups, and they judge each marker by the name after the "%" in its title and by one row of its
 * icon's pixels. Counts of /geojson requests from AppRun's server log are compared with a count
 * read earlier in the same test.
 */
package pl.renbelio.ilawskie_guide

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import pl.renbelio.ilawskie_guide.AppRun.answerPrompt
import pl.renbelio.ilawskie_guide.AppRun.launch
import pl.renbelio.ilawskie_guide.AppRun.server
import pl.renbelio.ilawskie_guide.AppRun.waitFor
import pl.renbelio.ilawskie_guide.base.BaseFragment
import pl.renbelio.ilawskie_guide.landing.MainActivity

@RunWith(AppRunner::class)
class MapTest {

    /**
     * The device fix is set only after the map is up, so each route runs from here to the tapped
     * marker.
     */
    private val fix = LatLng(53.59, 19.56)
    /**
     * toInt() turns the Long literal into the signed ARGB Int that a polyline reports, since these
     * values exceed Int.MAX_VALUE. Going by the checks below, yellow is the border that stays with
     * every filter off, red is the line of the Round Jeziorak trail, and blue is the kayak trail's
     * parts.
     */
    private val yellow = 0xFFFDD835.toInt()
    private val red = 0xFFE53935.toInt()
    private val blue = 0xFF1E88E5.toInt()

    @Test
    fun mapShowsSwitchedOnPointsTrailsAndBorderAndRoutesToATappedPoint() {
        // Read before openMap, so the +2 below counts only the geojson fetches made while the map
        // opened.
        val asked = geojsonRequests()
        val (main, map) = openMap(grant = true)
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.mapType)
        assertTrue(map.isMyLocationEnabled)
        assertEquals(MAP_CENTER, map.cameraPosition.target)
        // 11 filter rows, the types and subtypes named in the filter-panel test.
        assertEquals(11, main.findViewById<RecyclerView>(R.id.fragment_map_rv).adapter!!.itemCount)
        // all filters start switched on; a type with subtypes shows the points of its subtypes
        assertEquals(setOf("Bird refuge on the Iławka", "Wielka Żuława Island", "Church of the Transfiguration",
            "Szymbark Castle", "Iława Town Office", "Round Jeziorak trail", "Forest loop", "Iławka kayak trail", "Marina"),
            map.markers.map { name(it) }.toSet())
        // Each marker's icon is checked against the lowercased marker field of the point with the
        // same name in the stored "objectsen" array. first throws if a marker has no such point.
        val points = AppRun.preferences().getPointArray("objectsen")
        map.markers.forEach { m -> assertTrue(name(m), shows(m, points.first { it.name == name(m) }.marker!!.lowercase())) }
        // the border and the two trails from the server's geojson, the kayak trail in two parts
        // (its third part is empty and draws nothing)
        assertEquals(setOf(yellow to 7, red to 6, blue to 4, blue to 3), map.polylines.map { it.color to it.points.size }.toSet())
        // One converted vertex of the red trail, so swapped latitude and longitude would fail
        // here.
        assertEquals(LatLng(53.599, 19.56), map.polylines.first { it.color == red }.points[0])
        assertEquals(asked + 2, geojsonRequests())

        val type = main.findViewById<ImageView>(R.id.fragment_map_map_type)
        // The button shows the art of the type that the next click switches to. After switching to
        // terrain it shows the hybrid art, and the other way round.
        type.performClick()
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.mapType)
        assertTrue(showsArt(type, R.drawable.maptypehybrid))
        type.performClick()
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.mapType)
        assertTrue(showsArt(type, R.drawable.maptypeterrain))

        // The popup's route, distance and duration all come from this fix.
        map.setMyLocation(location(fix))
        val island = marker(map, "Wielka Żuława Island")
        map.clickMarker(island)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.f_popup_map_wrap).visibility)
        assertEquals("Wielka Żuława Island", text(main, R.id.f_popup_map_title))
        assertEquals("5.2 km", text(main, R.id.f_popup_map_distance))
        assertEquals("65 min", text(main, R.id.f_popup_map_duration))
        // The route is a straight two-point polyline, the last one added, from the fix to the
        // marker's position.
        assertEquals(listOf(fix, island.position), map.polylines.last().points)
        // The popup image loads from the server later, so the test waits for a drawable before it
        // checks the request log.
        waitFor { main.findViewById<ImageView>(R.id.f_popup_map_image).drawable }
        assertTrue(server.requests().contains("/files/island.png"))

        // Tapping the popup opens the point's detail on top and sets the activity title to the
        // point's name.
        main.findViewById<View>(R.id.f_popup_map_wrap).performClick()
        assertEquals("Wielka Żuława Island", waitFor { top(main)?.findViewById<TextView>(R.id.fragment_detail_name) }.text.toString())
        assertEquals("Wielka Żuława Island", text(main, R.id.main_activity_title))
    }

    @Test
    fun filterPanelListsTypesWithTheirSubtypesAndRedrawsOnlyTheSwitchedOnPoints() {
        val (main, map) = openMap(grant = false)
        val rv = main.findViewById<RecyclerView>(R.id.fragment_map_rv)
        val names = listOf("Nature", "Forests", "Birds", "History", "Offices", "Castles", "Churches",
            "Trails", "Kayaking", "Cycling", "Sailing")
        // Each row is read through row(), which scrolls it into view first, so off-screen rows
        // still bind.
        assertEquals(names, names.indices.map { (row(rv, it).findViewById<TextView>(R.id.fragment_map_filter_text)).text.toString() })
        // headers with subtypes fold them; a header without subtypes is a filter itself
        val headers = listOf(0, 3, 7)
        // Rows 0, 3 and 7 are headers with subtypes: Nature has rows 1–2, History rows 4–6 and
        // Trails rows 8–9. Row 10, Sailing, has no subtypes and shows its own switch.
        headers.forEach { assertEquals(View.VISIBLE, row(rv, it).findViewById<View>(R.id.fragment_map_filter_up_down).visibility) }
        assertEquals(View.VISIBLE, row(rv, 10).findViewById<View>(R.id.fragment_map_filter_switch).visibility)
        // Folded subtype rows stay in the adapter with zero height, so positions never shift.
        assertEquals(0, row(rv, 1).height)
        // A header tap unfolds only its own subtypes, so row 4 under History stays at zero height.
        row(rv, 0).performClick()
        assertTrue(row(rv, 1).height > 0 && row(rv, 2).height > 0)
        assertEquals(0, row(rv, 4).height)
        row(rv, 0).performClick()
        assertEquals(0, row(rv, 1).height)

        // Unfolds every header so that all subtype switches have height and can be clicked.
        headers.forEach { row(rv, it).performClick() }
        val asked = geojsonRequests()
        // all off but Cycling
        (names.indices - headers - 9).forEach { switch(rv, it) }
        // The map is redrawn from the switches when the filter button is pressed.
        main.findViewById<View>(R.id.fragment_map_filter_button).performClick()
        assertEquals(setOf("Round Jeziorak trail", "Forest loop"), map.markers.map { name(it) }.toSet())
        // the trail comes again from the coordinates kept at the first draw
        assertEquals(setOf(yellow, red), map.polylines.map { it.color }.toSet())
        assertEquals(asked, geojsonRequests())

        // With Cycling off and Sailing on, a single point is left.
        switch(rv, 9)
        switch(rv, 10) // Sailing: a type without subtypes
        main.findViewById<View>(R.id.fragment_map_filter_button).performClick()
        assertEquals(listOf("Marina"), map.markers.map { name(it) })

        switch(rv, 10)
        main.findViewById<View>(R.id.fragment_map_filter_button).performClick()
        assertTrue(map.markers.isEmpty())
        // With every filter off only the border remains, so it does not depend on the switches.
        assertEquals(listOf(yellow), map.polylines.map { it.color })
    }

    @Test
    fun aSecondMarkerTapMovesTheSelectionAndAMapTapClosesThePopup() {
        val (main, map) = openMap(grant = true)
        map.setMyLocation(location(fix))
        val island = marker(map, "Wielka Żuława Island")
        val church = marker(map, "Church of the Transfiguration")
        map.clickMarker(island)
        // The route from the first tap is kept, so the check can show that the second tap removes
        // this exact object rather than only adding another.
        val first = map.polylines.last()
        // A selected marker shows its drawable with _over appended, and moving the selection
        // restores the plain one.
        assertTrue(shows(island, "marker_nature_over"))

        map.clickMarker(church)
        assertFalse(map.polylines.contains(first))
        assertEquals(listOf(fix, church.position), map.polylines.last().points)
        assertTrue(shows(island, "marker_nature"))
        assertTrue(shows(church, "marker_history_over"))
        assertEquals("Church of the Transfiguration", text(main, R.id.f_popup_map_title))

        val lines = map.polylines.size
        // A map tap closes the popup, removes the single route line and restores the selected
        // marker's plain icon.
        map.clickMap(fix)
        assertEquals(View.GONE, main.findViewById<View>(R.id.f_popup_map_wrap).visibility)
        assertEquals(lines - 1, map.polylines.size)
        assertTrue(shows(church, "marker_history"))
    }

    @Test
    fun withTheLocationDeniedTheMapIsSetUpAndThePopupShowsNoRoute() {
        val (main, map) = openMap(grant = false)
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.mapType)
        assertFalse(map.isMyLocationEnabled)
        assertEquals(MAP_CENTER, map.cameraPosition.target)
        assertEquals(9, map.markers.size)
        // the device's fix does not reach a map without my-location
        map.setMyLocation(location(fix))
        val lines = map.polylines.size
        map.clickMarker(marker(map, "Szymbark Castle"))
        assertEquals("Szymbark Castle", text(main, R.id.f_popup_map_title))
        // With no location, distance and duration each hold a single space, and no route line is
        // added.
        assertEquals(" ", text(main, R.id.f_popup_map_distance))
        assertEquals(" ", text(main, R.id.f_popup_map_duration))
        assertEquals(lines, map.polylines.size)
    }

    @Test
    fun mapDetailFromAListCentresOnThePointWithItsLinkedObjectsAndOpensTheirDetail() {
        val main = launch("en")
        // Home row 3 and then category row 0 lead to a list. The map button on its first row opens
        // the map detail for that point.
        row(main, R.id.fragment_rv, 3).performClick()
        row(main, R.id.fragment_rv, 0).performClick()
        // The list screen's title, kept to check that back navigation restores it.
        val list = text(main, R.id.main_activity_title)
        row(main, R.id.fragment_list_rv, 0).findViewById<View>(R.id.item_list_wrap_map).performClick()
        answerPrompt(main, Manifest.permission.ACCESS_FINE_LOCATION, true)
        val map = mapOf(main, R.id.fragment_map_detailmap_view)
        // The camera centres on the listed point, not on MAP_CENTER.
        assertEquals(LatLng(53.604, 19.556), map.cameraPosition.target)
        // Lake Jeziorak links "12,103" and "21,201"
        assertEquals(listOf("Lake Jeziorak", "Wielka Żuława Island", "Church of the Transfiguration"), map.markers.map { name(it) })
        // The first marker is the point itself, shown with the plain, unselected drawable.
        assertTrue(shows(map.markers[0], "marker_nature"))

        map.setMyLocation(location(fix))
        val church = marker(map, "Church of the Transfiguration")
        map.clickMarker(church)
        assertEquals("Church of the Transfiguration", text(main, R.id.f_popup_map_detail_title))
        // Only the unit is checked, since the figure depends on the church's distance from the
        // fix.
        assertTrue(text(main, R.id.f_popup_map_detail_distance).endsWith(" km"))
        assertEquals(listOf(fix, church.position), map.polylines.last().points)
        main.findViewById<View>(R.id.f_popup_map_detail_wrap).performClick()
        assertEquals("Church of the Transfiguration", waitFor { top(main)?.findViewById<TextView>(R.id.fragment_detail_name) }.text.toString())
        assertEquals("Church of the Transfiguration", text(main, R.id.main_activity_title))
        // back shows each screen's own title again
        for (title in listOf("Lake Jeziorak", list)) {
            main.onBackPressedDispatcher.onBackPressed()
            idle()
            assertEquals(title, text(main, R.id.main_activity_title))
        }
    }

    @Test
    fun mapDetailFromADetailAddsEveryLinkedObjectAndAPointWithoutLinksShowsAlone() {
        val main = launch("en")
        // Home row 1, category row 0 and list row 0 open a point's detail. Its map button opens
        // the map detail.
        row(main, R.id.fragment_rv, 1).performClick()
        row(main, R.id.fragment_rv, 0).performClick()
        row(main, R.id.fragment_list_rv, 0).performClick()
        waitFor { top(main)?.findViewById<View>(R.id.fragment_detail_wrap_map) }.performClick()
        answerPrompt(main, Manifest.permission.ACCESS_FINE_LOCATION, false)
        var map = mapOf(main, R.id.fragment_map_detailmap_view)
        // "11,101" and "32,303"; the trail of the point is drawn too
        assertEquals(listOf("Round Jeziorak trail", "Lake Jeziorak", "Marina"), map.markers.map { name(it) })
        // A linked point keeps its own icon, so the third marker shows mor_boat.
        assertTrue(shows(map.markers[2], "mor_boat"))
        // The trail line is drawn after the markers, so the test waits for a red polyline.
        waitFor { map.polylines.firstOrNull { it.color == red } }

        // Two backs leave the map detail and the detail and return to the list.
        repeat(2) { main.onBackPressedDispatcher.onBackPressed(); idle() }
        row(main, R.id.fragment_list_rv, 1).findViewById<View>(R.id.item_list_wrap_map).performClick()
        answerPrompt(main, Manifest.permission.ACCESS_FINE_LOCATION, false)
        map = mapOf(main, R.id.fragment_map_detailmap_view)
        // A point with no links gives a single marker.
        assertEquals(listOf("Forest loop"), map.markers.map { name(it) })
    }

    @Test
    fun eachMapDetailKeepsItsOwnMapAndOneLeftBeforeTheLocationAnswerDoesNothing() {
        val main = launch("en")
        row(main, R.id.fragment_rv, 3).performClick()
        row(main, R.id.fragment_rv, 0).performClick()
        row(main, R.id.fragment_list_rv, 0).findViewById<View>(R.id.item_list_wrap_map).performClick()
        // Back is pressed before the location prompt is answered. The answer then arrives for a
        // map detail that is already gone, and nothing further happens.
        idle()
        main.onBackPressedDispatcher.onBackPressed()
        answerPrompt(main, Manifest.permission.ACCESS_FINE_LOCATION, false)

        // a map detail, a marker's detail, and that point's map detail above them
        row(main, R.id.fragment_list_rv, 0).findViewById<View>(R.id.item_list_wrap_map).performClick()
        answerPrompt(main, Manifest.permission.ACCESS_FINE_LOCATION, false)
        // The lower map detail's MapView, kept to compare after returning to it.
        val first = waitFor { top(main)?.findViewById<MapView>(R.id.fragment_map_detailmap_view) }
        val map = mapOf(main, R.id.fragment_map_detailmap_view)
        map.clickMarker(marker(map, "Church of the Transfiguration"))
        main.findViewById<View>(R.id.f_popup_map_detail_wrap).performClick()
        waitFor { top(main)?.findViewById<View>(R.id.fragment_detail_wrap_map) }.performClick()
        answerPrompt(main, Manifest.permission.ACCESS_FINE_LOCATION, false)
        // Two backs remove the upper map detail and the marker's detail. The lower screen must
        // still hold the same MapView instance.
        repeat(2) { main.onBackPressedDispatcher.onBackPressed(); idle() }
        assertEquals(first, top(main)?.findViewById<MapView>(R.id.fragment_map_detailmap_view))
        // Pausing the activity must reach the kept MapView. Its private lifecycleState field, read
        // by reflection, must read onPause.
        AppRun.controller.pause()
        assertEquals("onPause", MapView::class.java.getDeclaredField("lifecycleState").apply { isAccessible = true }.get(first))
    }

    // ---- the user's and the device's part ------------------------------------------------------

    private fun openMap(grant: Boolean): Pair<MainActivity, GoogleMap> {
        // Opens the main map from home row 0, answers the location prompt with grant, and returns
        // the activity and map once drawing has finished.
        val main = launch("en")
        row(main, R.id.fragment_rv, 0).performClick()
        // the filter button before the map is ready draws nothing yet
        waitFor { top(main)?.findViewById<View>(R.id.fragment_map_filter_button) }.performClick()
        answerPrompt(main, Manifest.permission.ACCESS_FINE_LOCATION, grant)
        val map = mapOf(main, R.id.fragment_map_map_view)
        // the saved filters come after the delayed start, the trails' three parts after the server's answers
        waitFor { map.markers.takeIf { it.isNotEmpty() && map.polylines.size == 4 } }
        return main to map
    }

    /**
     * Runs the main-looper tasks that are due now, without advancing the clock for delayed ones.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun mapOf(main: MainActivity, id: Int): GoogleMap {
        // The map is caught in the getMapAsync callback. map!! throws unless that callback ran
        // before getMapAsync returned.
        var map: GoogleMap? = null
        waitFor { top(main)?.findViewById<MapView>(id) }.getMapAsync { map = it }
        return map!!
    }

    /** The screen on top: the app's fragment added last. */
    private fun top(main: MainActivity): View? = main.supportFragmentManager.fragments.filterIsInstance<BaseFragment>().lastOrNull()?.view

    /**
     * Waits for the list with this id on the top screen, then gives its row i.
     */
    private fun row(main: MainActivity, id: Int, i: Int): View = row(waitFor { top(main)?.findViewById<RecyclerView>(id) }, i)

    private fun row(rv: RecyclerView, i: Int): View {
        // The scroll comes first because findViewHolderForAdapterPosition is null for rows that
        // are not laid out.
        rv.scrollToPosition(i)
        return waitFor { rv.findViewHolderForAdapterPosition(i) }.itemView
    }

    /**
     * Counts only logged requests whose path is exactly /geojson.
     */
    private fun geojsonRequests() = server.requests().count { it == "/geojson" }

    private fun switch(rv: RecyclerView, i: Int) = row(rv, i).findViewById<SwitchCompat>(R.id.fragment_map_filter_switch).performClick()

    /**
     * A Location with only latitude and longitude set, under the "gps" provider.
     */
    private fun location(at: LatLng) = Location("gps").apply { latitude = at.latitude; longitude = at.longitude }

    /**
     * The name is the part of the title between the first "%" and any next one. A title without
     * "%" throws.
     */
    private fun name(m: Marker) = m.title.split("%")[1]

    private fun marker(map: GoogleMap, name: String) = map.markers.first { name(it) == name }

    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    /**
     * Decodes the drawable resource through the application's resources.
     */
    private fun art(id: Int): Bitmap = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().resources, id)

    /** The marker's icon is the named drawable stretched over the marker (compared across one row). */
    private fun shows(m: Marker, drawable: String): Boolean {
        val app = RuntimeEnvironment.getApplication()
        // The drawable is scaled to 90 by 180, and only row 60 is compared across all 90 columns.
        // The icon therefore needs at least 90 columns and 61 rows, and its other rows are not
        // checked.
        val art = Bitmap.createScaledBitmap(art(app.resources.getIdentifier(drawable, "drawable", app.packageName)), 90, 180, true)
        return (0 until 90).all { m.icon.bitmap.getPixel(it, 60) == art.getPixel(it, 60) }
    }

    /**
     * sameAs compares the whole bitmap: the same size and every pixel.
     */
    private fun showsArt(view: ImageView, id: Int) = (view.drawable as BitmapDrawable).bitmap.sameAs(art(id))
}
