/*
 * Shows a date picker dialog that starts at a Date passed in its arguments and can be limited by
 * optional minimum and maximum epoch-millisecond bounds. When the user picks a date, it is sent
 * back to the target fragment through onActivityResult. The result carries the result code
 * RESULT_HAS_NEW_DATE and the date under DATE_EXTRA.
 */
package cz.o2.o2tv.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import cz.o2.o2tv.R
import cz.o2.o2tv.extensions.withClearTime
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class DatePickerFragment : DialogFragment() {

    private val onDateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
        val calendar = GregorianCalendar.getInstance()

        // The month value is zero-based in both DatePickerDialog and Calendar, so it passes
        // through unchanged. The time of day from getInstance remains after this call, and the
        // date is passed through withClearTime before it is sent.
        calendar.set(year, month, dayOfMonth)

        val intent = Intent()
        intent.putExtra(DATE_EXTRA, calendar.time.withClearTime())

        // Without a target fragment the selection is dropped silently.
        targetFragment?.onActivityResult(targetRequestCode, RESULT_HAS_NEW_DATE, intent)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val calendar = GregorianCalendar.getInstance()
        // newInstance always stores this Date; the cast throws if the fragment is created without
        // it.
        calendar.time = arguments?.getSerializable(DATE_EXTRA) as Date

        // Bundle.getLong returns 0 for a missing key, so an unset bound arrives as 0 and the
        // checks below skip it.
        val maxDateInMillis = arguments?.getLong(MAX_DATE_EXTRA)
                ?: 0
        val minDateInMillis = arguments?.getLong(MIN_DATE_EXTRA)
                ?: 0

        // Calendar.DATE is the day of month, so the picker opens on the stored date.
        val datePickerDialog = DatePickerDialog(requireActivity(), R.style.DatePickerStyle, onDateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE)
        )
        if (maxDateInMillis > 0) {
            datePickerDialog.datePicker.maxDate = maxDateInMillis
        }
        if (minDateInMillis > 0) {
            datePickerDialog.datePicker.minDate = minDateInMillis
        }
        return datePickerDialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        const val DATE_EXTRA = "date_extra"
        /**
         * The target compares its resultCode with this value to recognise a picked date.
         */
        const val RESULT_HAS_NEW_DATE = 10
        private const val MAX_DATE_EXTRA = "max_date_in_millis"
        private const val MIN_DATE_EXTRA = "min_date_in_millis"

        val TAG = DatePickerFragment::class.java.simpleName

        fun newInstance(date: Date, maxDateInMillis: Long?, minDateInMillis: Long?): DatePickerFragment {
            val instance = DatePickerFragment()
            val arguments = Bundle()

            arguments.putSerializable(DATE_EXTRA, date)
            // A null bound is not stored at all, which the 0 checks in onCreateDialog treat as no
            // limit.
            if (maxDateInMillis != null) {
                arguments.putLong(MAX_DATE_EXTRA, maxDateInMillis)
            }
            if (minDateInMillis != null) {
                arguments.putLong(MIN_DATE_EXTRA, minDateInMillis)
            }

            instance.arguments = arguments
            return instance
        }
    }
}
