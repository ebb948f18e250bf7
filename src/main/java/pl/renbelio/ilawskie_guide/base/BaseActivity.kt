/*
 * Gives each activity built on it a Preferences object over the application context, and two
 * helpers that put a fragment into the main_activity_navigation container of the activity passed
 * in.
 */
package pl.renbelio.ilawskie_guide.base

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.utils.Preferences

/**
 * Common activity base: the app's preferences and the fragment container
 * main_activity_navigation.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Set in onCreate. Reading it before super.onCreate of a subclass has run throws, because the
     * lateinit is still unset.
     */
    lateinit var preferences: Preferences
        protected set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferences = Preferences(applicationContext)
    }

    fun addFragment(fragment: Fragment, activity: AppCompatActivity) {
        // add stacks the fragment over any fragment already there. replace removes them first.
        // Neither helper puts the transaction on the back stack.
        activity.supportFragmentManager.beginTransaction().add(R.id.main_activity_navigation, fragment).commit()
    }

    fun replaceFragment(fragment: Fragment, activity: AppCompatActivity) {
        activity.supportFragmentManager.beginTransaction().replace(R.id.main_activity_navigation, fragment).commit()
    }
}
