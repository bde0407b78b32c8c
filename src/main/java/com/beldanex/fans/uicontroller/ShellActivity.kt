/*
 * Hosts one fragment whose class name arrives in the intent extra "fragment_class". On first
 * creation, onCreate builds that fragment by reflection and adds it into the shell_content container.
 */
package com.beldanex.fans.uicontroller

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.beldanex.fans.R

class ShellActivity : AppCompatActivity(R.layout.activity_shell) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            launchFragment()
        }
    }

    fun launchFragment() {
        val fragmentClassName = intent.getStringExtra("fragment_class")
        if (fragmentClassName.isNullOrEmpty()) {
            return
        }

        try {
            val fragmentClass = Class.forName(fragmentClassName)
            // The named class must extend Fragment and have a public no-argument constructor. A
            // missing class, a failed construction or a wrong type is caught below, and the shell
            // then stays empty.
            val fragment = fragmentClass.newInstance() as Fragment
            // 首次加载传入的fragment
            supportFragmentManager.beginTransaction().run {
                add(R.id.shell_content, fragment, "shell_content")
                commit()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    companion object
}
