/*
 * Hosts the guide's screens in one activity with a side drawer: it starts on HomeFragment, fills
 * the drawer list from the menu entries kept in preferences, and swaps in one fragment per chosen
 * entry. A title stack in titleArray drives the header text; setTitle pushes or pops it and menu
 * selection resets it. The menu button and the wrap view both toggle the drawer through
 * switchMenu, while fragments can only close it through switchMenuFromFragment. The footer shows
 * the installed version name, or is hidden if it cannot be read.
 */
package pl.renbelio.ilawskie_guide.landing

import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.base.BaseActivity
import pl.renbelio.ilawskie_guide.fragment.FragmentApp
import pl.renbelio.ilawskie_guide.fragment.FragmentHistory
import pl.renbelio.ilawskie_guide.fragment.FragmentManagement
import pl.renbelio.ilawskie_guide.fragment.FragmentMap
import pl.renbelio.ilawskie_guide.fragment.FragmentNature
import pl.renbelio.ilawskie_guide.fragment.FragmentQRCode
import pl.renbelio.ilawskie_guide.fragment.FragmentTrails
import pl.renbelio.ilawskie_guide.fragment.HomeFragment
import pl.renbelio.ilawskie_guide.fragment.adapters.MenuAdapter
import pl.renbelio.ilawskie_guide.fragment.quest.FragmentQuestList
import pl.renbelio.ilawskie_guide.models.Menu

class MainActivity : BaseActivity() , View.OnClickListener{
    private lateinit var adapter: MenuAdapter
    private lateinit var recyclerView: RecyclerView


    /**
     * Stack of screen titles; the header always shows its last entry, and a drawer selection
     * clears it so the chosen screen starts a fresh stack.
     */
    var titleArray = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        // Each screen gets its data from the one that opens it (onShown), so none is restored from
        // a saved state: a recreated activity starts again at home.
        super.onCreate(null)
        setContentView(R.layout.activity_main)
        // Home is the first screen shown, before the drawer list exists.
        addFragment(HomeFragment(), this)

        recyclerView = findViewById(R.id.main_activity_rv)

        // The adapter reports an index for each entry it shows, and initAdapter maps indexes 0 to
        // 8 to screens.
        initAdapter(preferences.getMenuArray())

        showVersionName(findViewById(R.id.main_activity_version))

        findViewById<ImageView>(R.id.main_activity_menu_button).setOnClickListener { switchMenu() }
        findViewById<View>(R.id.main_activity_wrap).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Only the wrap view is handled; a null view or any other id does nothing.
        when(view?.id){
            R.id.main_activity_wrap -> switchMenu()
        }
    }

    /**
     * Builds the label as the app_version string, a space, then versionName, e.g. "<app_version>
     * 1.2"; if the package lookup fails the view is hidden instead.
     */
    private fun showVersionName(version: TextView){
        try {
            val packageInfo = applicationContext
                .packageManager
                .getPackageInfo(packageName,0)
            val versionName = packageInfo.versionName
            version.text = "${getString(R.string.app_version) } $versionName"
        }catch (e: PackageManager.NameNotFoundException){
            version.visibility = View.GONE
            e.printStackTrace()
        }
    }

    private fun switchMenu(){
        // Toggles the drawer on the start side: closes it when open, opens it otherwise.
        if(findViewById<DrawerLayout>(R.id.main_activity_drawer_layout).isDrawerOpen(GravityCompat.START))
            findViewById<DrawerLayout>(R.id.main_activity_drawer_layout).closeDrawer(GravityCompat.START)
        else
            findViewById<DrawerLayout>(R.id.main_activity_drawer_layout).openDrawer(GravityCompat.START)
    }

    /**
     * Closes the drawer only if it is open and returns true; when it is already closed it returns
     * false and, unlike switchMenu, never opens it.
     */
    fun switchMenuFromFragment() : Boolean{
        if(findViewById<DrawerLayout>(R.id.main_activity_drawer_layout).isDrawerOpen(GravityCompat.START)){
            findViewById<DrawerLayout>(R.id.main_activity_drawer_layout).closeDrawer(GravityCompat.START)
            return true
        }

        return false
    }

    private fun initAdapter(array: ArrayList<Menu>){
        val listener = object : MenuAdapter.Listener {
            override fun onSelect(index: Int, title: String) {


                // An index outside 0 to 8 returns here, before the title stack is touched or the
                // drawer is toggled.
                when(index){
                    0 ->replaceFragment(HomeFragment(), this@MainActivity)
                    1 ->replaceFragment(FragmentMap(), this@MainActivity)
                    2 ->replaceFragment(FragmentTrails(), this@MainActivity)
                    3 ->replaceFragment(FragmentManagement(), this@MainActivity)
                    4 ->replaceFragment(FragmentNature(), this@MainActivity)
                    5 ->replaceFragment(FragmentHistory(), this@MainActivity)
                    6 ->replaceFragment(FragmentQuestList(), this@MainActivity)
                    7 ->replaceFragment(FragmentQRCode(), this@MainActivity)
                    8 ->replaceFragment(FragmentApp(), this@MainActivity)
                    else -> return

                }

                // Clearing first makes the new title the only entry: picking index 2 titled
                // "Trails" leaves titleArray as ["Trails"]. Index 0 uses the home string instead
                // of the entry's title.
                titleArray.clear()
                this@MainActivity.setTitle(if (index == 0) this@MainActivity.getString(R.string.home_fragment_title) else title)

                // A toggle, not a close, so it closes the drawer only because the selection came
                // from the open drawer.
                switchMenu()
            }
        }

        adapter = MenuAdapter(listener, array, applicationContext)

        // Vertical, non-reversed list; the adapter holds the application context rather than the
        // activity.
        var manager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)

        recyclerView.layoutManager = manager
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
    }

    /**
     * Overload of Activity.setTitle, picked for String arguments such as the one in onSelect. A
     * title pushes onto the stack and null pops the last one: ["Home", "Map"] then null gives
     * ["Home"] and the header shows "Home". If the stack ends up empty the header keeps its
     * previous text.
     */
    fun setTitle(title: String?) {
        if(title!=null) titleArray.add(title) else {
            // dropLast(1) on an empty list gives an empty list, so popping an empty stack is
            // harmless.
            val titleTemp = titleArray.dropLast(1)
            titleArray.clear()
            titleArray.addAll(titleTemp)
        }
        if(titleArray.size!=0) findViewById<TextView>(R.id.main_activity_title).text = titleArray.last()
        // Logs the whole stack at error level on every call.
        Log.e("back", titleArray.toString())
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
