/*
 * Shows a fixed maintenance screen from its layout and does nothing else.
 */
package com.vellavel

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class UnderMaintenanceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_under_maintenance)
    }
}
