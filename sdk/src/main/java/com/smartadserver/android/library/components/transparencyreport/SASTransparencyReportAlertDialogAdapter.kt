package com.smartadserver.android.library.components.transparencyreport

import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.RadioButton
import com.smartadserver.android.library.R
import com.smartadserver.android.library.databinding.AlertDialogTransparencyReportItemBinding

/**
 * Adapter to use with the [View] created by the [SASTransparencyReportManager.displayAlertDialog] method.
 * It manage the display of the different reasons on the report and making sure only one reason can be selected.
 */
class SASTransparencyReportAlertDialogAdapter(val context: Context) :
    BaseAdapter() {

    // List of the different reason.
    private val contentList = arrayListOf(
        context.getString(R.string.sas_transparencyreport_reason_layout_issue),
        context.getString(R.string.sas_transparencyreport_reason_missing_ad),
        context.getString(R.string.sas_transparencyreport_reason_undesirable_ad),
        context.getString(R.string.sas_transparencyreport_reason_malicious_ad),
        context.getString(R.string.sas_transparencyreport_reason_other)
    )

    // Map containing the state of each reason (checked or not).
    private val checkedMap: HashMap<String, Boolean> by lazy {
        // Every reason starts unchecked, so nothing is selected until the user taps. The !!
        // lookups below rely on every key coming from contentList.
        hashMapOf<String, Boolean>().apply { contentList.forEach { put(it, false) } }
    }

    // A list containing all the RadioButton of the elements.
    private val radioButtonList = ArrayList<RadioButton>()

    // Reference to the AlertDialog, used to set the state of the "Send" button.
    var alertDialog: AlertDialog? = null

    // Custom user text on the "Other" field.
    private var otherDetails: String = ""

    override fun getItem(p0: Int): Any = ""
    override fun getItemId(p0: Int) = 0L
    /**
     * One extra row for the header message at index 0, so reason rows are shifted by one: 5
     * reasons give 6 rows, and row 3 shows contentList[2].
     */
    override fun getCount() = contentList.size + 1

    override fun getView(index: Int, view: View?, viewGroup: ViewGroup?): View {
        val binding = if (view == null) {
            AlertDialogTransparencyReportItemBinding.inflate(LayoutInflater.from(context), viewGroup, false)
        } else {
            AlertDialogTransparencyReportItemBinding.bind(view)
        }
        // Inflated but not used, the returned view is the binding root.
        val localView = view ?: LayoutInflater.from(context)
            .inflate(R.layout.alert_dialog_transparency_report_item, viewGroup, false)

        // Row 0 is a header with no radio button or text field, so it never takes part in
        // selection.
        if (index == 0) {
            // First element, display a text asking about the information.
            binding.radioButton.visibility = View.GONE
            binding.detailsEditText.visibility = View.GONE
            binding.descriptionTextView.setText(R.string.sas_transparencyreport_dialog_report_message)
        } else {
            // Reason displayed by this element.
            val key = contentList[index - 1]

            // Set the state of the RadioButton
            binding.radioButton.setOnCheckedChangeListener(null)
            binding.radioButton.visibility = View.VISIBLE
            // The old listener was removed just above, so restoring the state on a recycled view
            // cannot fire that listener and select another reason.
            binding.radioButton.isChecked = checkedMap[key]!!
            binding.radioButton.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    // Only check events are handled. Unchecking the other rows comes from
                    // resetting the map in radioButtonCheckChange.
                    radioButtonCheckChange(key)
                }
            }
            radioButtonList.add(binding.radioButton)

            // Rows are matched by their displayed text, so "Other" is found by comparing against
            // its string resource.
            if (key == context.getString(R.string.sas_transparencyreport_reason_other)) {
                // If the "Other" element is checked, display the EditText.
                if (checkedMap[key]!!) {
                    // With "Other" selected, Send stays disabled until some detail text exists.
                    // This runs after radioButtonCheckChange enabled it, so it has the last word.
                    alertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled =
                        otherDetails.isNotEmpty()
                    binding.detailsEditText.visibility = View.VISIBLE
                    binding.detailsEditText.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(p0: Editable?) {
                            // Kept in the adapter because getSelectedInformation reads it after
                            // the row may have been redrawn or hidden.
                            otherDetails = p0?.toString() ?: ""
                        }

                        override fun beforeTextChanged(
                            p0: CharSequence?,
                            p1: Int,
                            p2: Int,
                            p3: Int
                        ) {
                        }

                        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                            // Clearing the field disables Send again, so "Other" cannot be sent
                            // with empty details.
                            alertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled =
                                p0?.isNotEmpty() ?: false
                        }
                    })

                    // Prevent the keyboard from fading away on the 2nd character when the EditText has the focus.
                    binding.detailsEditText.onFocusChangeListener =
                        View.OnFocusChangeListener { _, hasFocus ->
                            if (hasFocus) {
                                val window: Window? = alertDialog?.window
                                // These window flags keep the soft keyboard from attaching to the
                                // field, so they are cleared once it gains focus.
                                window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                                window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                            }
                        }
                } else {
                    // The element is not checked, do not empty the EditText to preserve the content.
                    binding.detailsEditText.visibility = View.GONE
                }
            } else {
                // Any other element, hide the EditText.
                binding.detailsEditText.visibility = View.GONE
            }
            // Display the reason.
            binding.descriptionTextView.text = key
        }
        return binding.root
    }

    /**
     * Method to call when the state of a the RadioButton changes.
     * @param checkedItem reason for the report.
     */
    private fun radioButtonCheckChange(checkedItem: String) {
        // Uncheck all the RadioButton.
        contentList.forEach { item -> checkedMap[item] = false }
        // Check the element for the current RadioButton
        checkedMap[checkedItem] = true
        // Enable the send button as a reason is now checked.
        alertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = true
        // Redraw the list (to change the state of the EditText).
        notifyDataSetChanged()
    }

    /**
     * Returns the String describing the information to send (selected reason and custom text added for "Other").
     */
    fun getSelectedInformation(): String {
        contentList.forEach { item ->
            if (checkedMap[item]!!) {
                // The number is the reason's 1-based position. For example, the third reason gives
                // "3 - <reason text>".
                var information: String = "${contentList.indexOf(item) + 1} - $item"
                if (item == context.getString(R.string.sas_transparencyreport_reason_other)) {
                    information += " - \"$otherDetails\""
                }
                // Only the first checked reason is returned. radioButtonCheckChange keeps at most
                // one entry true.
                return information
            }
        }
        // Nothing selected gives an empty string.
        return ""
    }
}
