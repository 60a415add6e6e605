package com.smartadserver.android.library.components.transparencyreport

import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.RadioButton
import com.smartadserver.android.library.R
import kotlinx.android.synthetic.main.alert_dialog_transparency_report_item.view.*

/**
 * Adapter for the alert dialog used in the [SASTransparencyReportManager]
 *
 * Internal use only. This class may be changed or removed any time.
 */
internal class SASTransparencyReportAlertDialogAdapter(val context: Context) : BaseAdapter() {

    // The alert dialog to which this adapter will be attached
    var alertDialog: AlertDialog? = null

    // The list of all items to display in the alert dialog
    private val contentList = arrayListOf<String>(
        context.getString(R.string.sas_transparencyreport_reason_layout_issue),
        context.getString(R.string.sas_transparencyreport_reason_missing_ad),
        context.getString(R.string.sas_transparencyreport_reason_undesirable_ad),
        context.getString(R.string.sas_transparencyreport_reason_malicious_ad),
        context.getString(R.string.sas_transparencyreport_reason_other)
    )

    // the map of all items whose value represent if the item is checked or not
    private val checkedMap: HashMap<String, Boolean> by lazy {
        // Every reason starts unchecked, so getSelectedInformation returns "" until one is picked,
        // and the !! lookups below hold for any entry of contentList.
        val map = HashMap<String, Boolean>()
        contentList.forEach {
            map[it] = false
        }
        map
    }

    // The list of all radiobuttons
    private val radioButtonList = arrayListOf<RadioButton>()

    // The details for the "other" reason (free text entered in the edittext)
    private var otherDetails: String = ""

    // Row 0 holds the instructions, so rows are shifted by one: row 3 shows contentList[2].
    override fun getView(index: Int, convertView: View?, viewGroup: ViewGroup?): View {
        val view: View = convertView ?: LayoutInflater.from(context).inflate(R.layout.alert_dialog_transparency_report_item, viewGroup, false)

        // the first item is always the dialog content (instructions)
        if (index == 0){
            view.radioButton.visibility = View.GONE
            view.detailsEditText.visibility = View.GONE
            view.descriptionTextView.setText(R.string.sas_transparencyreport_dialog_report_message)
        }
        // all other items correspond to report reason
        else {
            val item = contentList[index - 1]

            // The listener is cleared before restoring the checked state, so that binding a
            // recycled view does not trigger radioButtonCheckChange.
            view.radioButton.setOnCheckedChangeListener(null)
            view.radioButton.visibility = View.VISIBLE
            view.radioButton.isChecked = checkedMap[item]!!
            view.radioButton.setOnCheckedChangeListener { button, isChecked ->
                if (isChecked){
                    radioButtonCheckChange(item)
                }
            }
            radioButtonList.add(view.radioButton)

            // The "other" row is recognised by its displayed text, not by its position.
            if (item == context.getString(R.string.sas_transparencyreport_reason_other)){
                // This runs again after each notifyDataSetChanged, so it overrides the enabling
                // done in radioButtonCheckChange. With "other" selected, OK needs non-empty
                // details.
                if (checkedMap[item]!!){
                    // enable/disable ok button depending on whether other details is empty or not
                    alertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = otherDetails.isNotEmpty()

                    view.detailsEditText.visibility = View.VISIBLE
                    view.detailsEditText.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            // A null Editable is stored as "", so OK stays disabled and no details
                            // are appended.
                            otherDetails = s?.toString() ?: ""
                        }

                        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                            // enable/disable ok button depending on whether other details is empty or not
                            alertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = !p0.isNullOrEmpty()
                        }

                    })
                    // attempt to force keyboard opening when the edittext gets focus
                    view.detailsEditText.onFocusChangeListener = View.OnFocusChangeListener { p0, isFocused ->
                        if (isFocused){
                            // Clearing these window flags lets the soft keyboard attach to the
                            // dialog for the edit text.
                            alertDialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                            alertDialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

                            alertDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                        }
                    }
                }
                else
                {
                    view.detailsEditText.visibility = View.GONE
                }

            }
            else {
                view.detailsEditText.visibility = View.GONE
            }
            view.descriptionTextView.text = item
        }

        return view
    }

    // Selection is read through checkedMap, so item and id values are not used.
    override fun getItem(index: Int): Any {
        return ""
    }

    override fun getItemId(p0: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        // Adds one row for the instructions: 5 reasons give 6 rows.
        return contentList.size + 1
    }

    // Only called when a button becomes checked. Unchecking events are ignored.
    private fun radioButtonCheckChange(checkedItem: String){
        // only one "checked" value at a time, so set all boolean to false then the selected one to true
        contentList.forEach {
            checkedMap[it] = false
        }
        checkedMap[checkedItem] = true

        // enable ok button now that a reason is checked
        alertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = true

        // Rebinding unchecks the other rows and shows or hides the details field for "other".
        notifyDataSetChanged()
    }

    /**
     * @return A [String] describing the selected information. Empty [String] if none is selected
     */
    fun getSelectedInformation() : String{
        // get the selected value
        contentList.forEach {
            if (checkedMap[it]!!){
                // The number is 1-based and matches the row: the second reason gives "2 - <its
                // text>".
                var result = "${contentList.indexOf(it) + 1} - $it"
                if (it == context.getString(R.string.sas_transparencyreport_reason_other)){
                    // For example "5 - <other text> - "details"".
                    result += " - \"$otherDetails\""
                }
                return result
            }
        }
        return ""
    }
}
