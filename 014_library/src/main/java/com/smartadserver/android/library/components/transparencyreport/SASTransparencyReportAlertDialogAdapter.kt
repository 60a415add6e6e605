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
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.smartadserver.android.library.R

/**
 * Backs the report dialog list. Row 0 is a fixed description, and rows 1..n show
 * contentList[position - 1]. Only one reason can be selected at a time.
 */
internal class SASTransparencyReportAlertDialogAdapter(val context: Context) : BaseAdapter() {

    /**
     * The content for this adapter.
     */
    private val contentList = arrayListOf(
        context.getString(R.string.sas_transparencyreport_reason_layout_issue),
        context.getString(R.string.sas_transparencyreport_reason_missing_ad),
        context.getString(R.string.sas_transparencyreport_reason_undesirable_ad),
        context.getString(R.string.sas_transparencyreport_reason_malicious_ad),
        context.getString(R.string.sas_transparencyreport_reason_other)
    )

    /**
     * The radio buttons states
     */
    private val checkedMap : HashMap<String, Boolean> by lazy {
        // Keyed by the displayed reason text, so two identical strings would share one entry.
        // Every reason starts unchecked, so getSelectedInformation returns "" until one is picked.
        HashMap<String, Boolean>().apply {
            for (content in contentList) {
                put(content, false)
            }
        }
    }

    /**
     * The radio buttons handed out by getView
     */
    private val radioButtonList = ArrayList<RadioButton>()

    /**
     * The alertDialog provided by the SASTransparencyReportManager. Used to change the button states when an element is checked/unchecked.
     *
     * @see SASTransparencyReportManager.displayAlertDialog
     */
    var alertDialog : AlertDialog? = null

    /**
     * Additionnal details for other
     */
    private var otherDetails : String = ""

    override fun getItem(position: Int): Any {
        return ""
    }

    override fun getItemId(position: Int): Long {
        return 0L
    }

    override fun getCount(): Int {
        // The extra row is the description at position 0. For example, 5 reasons give 6 rows.
        return contentList.count() + 1
    }

    override fun getView(position: Int, passedView: View?, parent: ViewGroup?): View {
        // Recycled views keep the visibility and listeners of the row they last showed, so every
        // branch below sets them again.
        var returnedView : View = passedView ?: LayoutInflater.from(context).inflate(R.layout.alert_dialog_transparency_report_item, parent, false)

        if(position == 0){ // Description
            //Hide useless items
            returnedView.findViewById<RadioButton>(R.id.radioButton).apply {
                visibility = View.GONE
            }
            returnedView.findViewById<EditText>(R.id.detailsEditText).apply {
                visibility = View.GONE
            }

            // Change text
            returnedView.findViewById<TextView>(R.id.descriptionTextView).apply {
                setText(R.string.sas_transparencyreport_dialog_report_message)
            }
        } else {
            //get item
            val content = contentList[position-1]

            // Insure that only the check statement is set and not a "true" click
            returnedView.findViewById<RadioButton>(R.id.radioButton).apply {
                // Detach the old listener first, otherwise setting isChecked on a recycled view
                // would fire the previous row's listener with that row's content.
                setOnCheckedChangeListener(null)
            }

            // Set the check state
            returnedView.findViewById<RadioButton>(R.id.radioButton).apply {
                visibility = View.VISIBLE
                // Safe because every contentList entry was put into checkedMap at creation.
                isChecked = checkedMap[content]!!
            }

            // Add check listener
            returnedView.findViewById<RadioButton>(R.id.radioButton).apply {
                setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        // Only checks are handled. Unchecking the others happens in
                        // radioButtonCheckChange.
                        if (isChecked) radioButtonCheckChange(content)
                    }
                })
            }

            // Keep track of the radio button
            radioButtonList.add(returnedView.findViewById<RadioButton>(R.id.radioButton))

            // Add extra fields for other
            if (content == context.getString(R.string.sas_transparencyreport_reason_other)) {
                // While "other" is selected, sending also needs non-empty details.
                if(checkedMap[content]!!) {
                    // Set button state
                    alertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
                        isEnabled = otherDetails.count() > 0
                    }

                    returnedView.findViewById<EditText>(R.id.detailsEditText).apply {
                        visibility = View.VISIBLE
                    }
                    returnedView.findViewById<EditText>(R.id.detailsEditText).apply {
                        addTextChangedListener(object : TextWatcher {
                            override fun afterTextChanged(s: Editable?) {
                                // Stored for getSelectedInformation. A null Editable becomes "".
                                otherDetails = s?.toString() ?: ""
                            }

                            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                            }

                            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                                alertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
                                    // Keeps the send button in step with the details text, enabled
                                    // only while it is non-empty.
                                    isEnabled = s != null && s.count() > 0
                                }
                            }
                        })
                    }

                    returnedView.findViewById<EditText>(R.id.detailsEditText).apply {
                        onFocusChangeListener = object : View.OnFocusChangeListener {
                            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                                if (hasFocus) {
                                    // Clearing these flags and forcing the soft input visible lets
                                    // the keyboard appear for the details field inside the dialog.
                                    alertDialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                                    alertDialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                                    alertDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                                }
                            }
                        }
                    }
                } else {
                    returnedView.findViewById<EditText>(R.id.detailsEditText).apply {
                        visibility = View.GONE
                    }
                }
            } else {
                // Delete detail editText if not other
                returnedView.findViewById<EditText>(R.id.detailsEditText).apply {
                    visibility = View.GONE
                }
            }

            // Set content
            returnedView.findViewById<TextView>(R.id.descriptionTextView).apply {
                text = content
            }
        }

        return returnedView
    }

    /**
     * Set the state of the checked answer and refresh the list.
     * Enable the positive button.
     *
     * @param content The item checked.
     */
    private fun radioButtonCheckChange(content : String) {
        // Reset all statements
        for (c in contentList) {
            // Resetting every entry keeps at most one reason true.
            checkedMap[c] = false
        }

        // Set this statement to true
        checkedMap[content] = true

        // Set button state
        alertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
            // Enabled even for "other" with empty details. The refresh below re-runs getView for
            // that row, which disables it again when otherDetails is empty, so this must stay
            // before notifyDataSetChanged.
            isEnabled = true
        }

        // Notify change for refresh
        notifyDataSetChanged()
    }

    /**
     * Get the selected information of this adapter by checking the selected radioButton.
     *
     * @return The selected information as string. Will return "" if no button selected.
     */
    fun getSelectedInformation() : String {
        // Stays "" when nothing is selected.
        var returnedString = ""

        for (c in contentList) {
            if (checkedMap[c]!!) {
                // The number is the 1-based row of the reason. For example, the third reason gives
                // "3 - <reason text>", and "other" with details abc gives "5 - <other text> -
                // \"abc\"".
                returnedString = "${contentList.indexOf(c)+1} - $c"

                if (c == context.getString(R.string.sas_transparencyreport_reason_other)) {
                    returnedString += " - \"$otherDetails\""
                }

                // At most one entry is true, so the first match is the selection.
                break
            }
        }

        return returnedString
    }
}
