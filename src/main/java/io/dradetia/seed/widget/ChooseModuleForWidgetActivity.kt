/*
 * Lets the user pick one channel of one module for an app widget, then returns the choice to the
 * widget host. onCreate sets a cancelled result first and reads the widget id, finishing if none
 * was given. onStart obtains the device manager, onResume subscribes to its device list, and
 * onPause and onStop release both again. A tap saves the module and channel for the widget id,
 * refreshes the widget, and finishes with RESULT_OK and the id.
 */
package io.dradetia.seed.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import manager.DeviceManager
import app.module.DeviceModule
import app.navigation.StatusBarStyler
import app.widget.ModuleFinder
import app.widget.ModuleIconRenderer
import app.widget.WidgetUpdater
import io.dradetia.seed.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Open so that subclasses can override updateWidget.
 */
open class ChooseModuleForWidgetActivity : AppCompatActivity() {

    private lateinit var mListView: ListView
    private lateinit var mAdapter: ArrayAdapter<ModuleItem>
    private lateinit var mProgressBar: ProgressBar
    /**
     * Non-null only between onStart and onStop.
     */
    private var moduleSource: DeviceManager? = null
    /**
     * Live only between onResume and onPause.
     */
    private var subscription: Disposable? = null
    /**
     * Zero means no widget id was supplied.
     */
    private var appWidgetId: Int = 0

    /**
     * One list row per channel; index runs from 1 up to the module's channel count. ArrayAdapter
     * shows toString as the row text.
     */
    protected inner class ModuleItem(
            val module: DeviceModule,
            val index: Int) {
        override fun toString(): String = ModuleIconRenderer.instance.getChannelName(this@ChooseModuleForWidgetActivity, module, index)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set default failure response in case the user exits the wizard.
        setResult(RESULT_CANCELED)

        setContentView(R.layout.choose_module_for_widget_activity)
        StatusBarStyler.setupEdgeToEdge(this, R.id.main_content)

        bindViews()
        setupActionBar()
        tintProgressBar()
        // finish() here does not stop onCreate, so setupList still runs and mAdapter is
        // initialized.
        readAppWidgetId()
        setupList()
    }

    override fun onPause() {
        subscription?.dispose()
        subscription = null
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Relies on onStart having run; throws if moduleSource is null.
        val moduleSource = moduleSource!!

        subscription = moduleSource.observeDeviceList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { modules ->
                if (modules.isNotEmpty()) {
                    mProgressBar.visibility = View.GONE
                }

                mAdapter.clear()

                for (module in modules) {
                    if (ModuleIconRenderer.instance.isSupported(module)) {
                        val channels = ModuleIconRenderer.instance.getChannelCount(module)
                        // Example: a supported module with two channels adds rows for index 1 and
                        // 2; a count below 1 adds none.
                        for (index in 1..channels) {
                            mAdapter.add(ModuleItem(module, index))
                        }
                    }
                }
            }
    }

    override fun onStart() {
        super.onStart()
        moduleSource = ModuleFinder.getDeviceManager(this)
    }

    override fun onStop() {
        moduleSource = null
        super.onStop()
    }

    private fun bindViews() {
        mListView = findViewById<ListView>(R.id.module_list)!!
        mProgressBar = findViewById<ProgressBar>(R.id.progress)!!
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setTitleTextColor(ContextCompat.getColor(applicationContext, R.color.toolbar_text_color))
        setSupportActionBar(toolbar)
    }

    private fun tintProgressBar() {
        val progressDrawable = mProgressBar.getIndeterminateDrawable()
        progressDrawable.setColorFilter(ContextCompat.getColor(this, R.color.progressbar_color), PorterDuff.Mode.SRC_IN)
    }

    private fun setupActionBar() {
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setTitle(resources.getString(R.string.title_choose_module_for_widget))
    }

    private fun readAppWidgetId() {
        val extras = intent.extras
        if (extras != null) {
            // A missing extra also yields 0.
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        }

        // Finish immediately if no app widget id was passed
        if (appWidgetId == 0) {
            finish()
        }
    }

    private fun setupList() {
        // A mutable backing list is needed because the subscription calls clear and add.
        mAdapter = ArrayAdapter(this, R.layout.item_module_choice, ArrayList())
        mListView.setAdapter(mAdapter)
        mListView.setOnItemClickListener { parent, view, position, id ->
            val item = mAdapter.getItem(position)
            selectModule(item as ModuleItem)
        }
    }

    private fun selectModule(item: ModuleItem) {
        // The saved choice uses the widget id read in onCreate.
        ModuleFinder.saveModule(this, item.module, item.index, appWidgetId)
        updateWidget(item)
        val result = Intent()
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(RESULT_OK, result)
        finish()
    }

    /**
     * Update widget for the new chosen module
     */
    protected open fun updateWidget(item: ModuleItem) {
        // Passes the toggle action and provider class so the widget is built for
        // ModuleAppWidgetProvider.
        WidgetUpdater.instance.updateModuleView(item.module, item.index, appWidgetId, this,
                ModuleAppWidgetProvider.actionToggle, ModuleAppWidgetProvider::class.java)
    }
}
