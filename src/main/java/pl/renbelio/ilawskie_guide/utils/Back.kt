/*
 * Builds a "back" entry for each of five list models: Management, Nature, History, Trails and
 * Fauna. All five methods set the same id (9999), icon name "ic_powrot" and localized back label,
 * so their results differ only in type.
 */
package pl.renbelio.ilawskie_guide.utils

import android.content.Context

import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.models.Fauna
import pl.renbelio.ilawskie_guide.models.History
import pl.renbelio.ilawskie_guide.models.Management
import pl.renbelio.ilawskie_guide.models.Nature
import pl.renbelio.ilawskie_guide.models.Trails

class Back() {
    fun addInPark(context: Context): Management {
        val back = Management()
        back.id = 9999
        back.icon = "ic_powrot"
        // The label is resolved through the given context's resources, so it follows that
        // context's current language when the method is called.
        back.name = context.resources.getString(R.string.back)
        return back
    }

    fun addInNature(context: Context): Nature {
        val back = Nature()
        back.id = 9999
        back.icon = "ic_powrot"
        back.name = context.resources.getString(R.string.back)
        return back
    }

    fun addInEducation(context: Context): History {
        val back = History()
        back.id = 9999
        back.icon = "ic_powrot"
        back.name = context.resources.getString(R.string.back)
        return back
    }

    fun addInTrails(context: Context): Trails {
        val back = Trails()
        back.id = 9999
        back.icon = "ic_powrot"
        back.name = context.resources.getString(R.string.back)
        return back
    }

    fun addInFauna(context: Context): Fauna {
        val back = Fauna()
        back.id = 9999
        back.icon = "ic_powrot"
        back.name = context.resources.getString(R.string.back)
        return back
    }

}
