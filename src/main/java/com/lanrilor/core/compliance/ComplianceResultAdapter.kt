package com.lanrilor.core.compliance

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Lists the current non-compliant results: the policy or task name over its message.
 */
class ComplianceResultAdapter : RecyclerView.Adapter<ComplianceResultAdapter.ResultHolder>() {

    class ResultHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The platform's two-line item: text1 takes the name and text2 the message.
         */
        val title: TextView = view.findViewById(android.R.id.text1)
        val message: TextView = view.findViewById(android.R.id.text2)
    }

    /**
     * Read from the store on every access and never cached, so the list shows new results only
     * after the adapter is notified.
     */
    private val errors: List<ComplianceTaskResult>
        get() = ComplianceResultStore.getErrors()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultHolder = ResultHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
    )

    override fun onBindViewHolder(holder: ResultHolder, position: Int) {
        val result = errors[position]
        holder.title.text = result.complianceTaskName
        holder.message.text = result.uiString
    }

    override fun getItemCount(): Int = errors.size
}
