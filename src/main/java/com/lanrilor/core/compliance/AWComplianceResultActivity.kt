/*
 * Shows compliance task results as a vertical list with dividers, and redraws it while the screen
 * is visible. onCreate sets the layout, binds to its root view, sets up the action bar and then
 * wires the list. onStart registers with ComplianceResultNotifier and onStop unregisters, so
 * result callbacks reach this activity only between those two calls.
 */
package com.lanrilor.core.compliance

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrilor.core.compliance.binding.RecyclerLayoutBinding

/**
 * Activity class to show compliance error states.
 *
 */
class AWComplianceResultActivity : AppCompatActivity(), ComplianceListener {

    /**
     * Created with the activity and owns the rows; this class only asks it to redraw.
     */
    private val adapter = ComplianceResultAdapter()
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var binding: RecyclerLayoutBinding

    private fun setupRecyclerView() {
        viewManager = LinearLayoutManager(this)
        binding.recyclerView.layoutManager = viewManager
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }

    override fun onComplianceTaskResults(taskResultList: List<ComplianceTaskResult>) {
        // Redraws every row from the adapter's current data; the taskResultList argument is not
        // read here.
        adapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lid_recycler_layout)
        // The root of the layout just set is the first child of android.R.id.content, so
        // setContentView must run before this, and binding must exist before setupRecyclerView at
        // the end of onCreate.
        binding = RecyclerLayoutBinding.bind(findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.SDKCompliance_Current_Errors_String))
        setupRecyclerView()
    }

    override fun onStart() {
        super.onStart()
        // Pairs with removeListener in onStop, so the notifier does not keep calling a stopped
        // activity.
        ComplianceResultNotifier.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        ComplianceResultNotifier.removeListener(this)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Closes the screen and returns true so the up button is handled here.
        finish()
        return true
    }
}
