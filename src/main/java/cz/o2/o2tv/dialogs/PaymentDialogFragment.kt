/*
 * Runs a purchase dialog for one movie and one payment method: it builds input fields from the
 * method's requirements, sends what the user types to a view model and reacts to the payment
 * status that comes back. onCreate reads both arguments and hands them to the view model.
 * onCreateView adds one text field per required input and records it in inputViews, and the OK
 * button submits those fields as a map. Observers of the view model toggle the progress bar, show
 * a message line and set result, which onDismiss passes to the callback given to
 * setResultCallback.
 */
package cz.o2.o2tv.dialogs

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputLayout
import cz.pelvalin.mobile.langusta.L
import cz.o2.o2tv.R
import cz.o2.o2tv.app.analytics.AnalyticsManager
import cz.o2.o2tv.app.analytics.events.PurchaseAction
import cz.o2.o2tv.core.models.mediator.PaymentMethod
import cz.o2.o2tv.core.models.unity.Movie
import cz.o2.o2tv.core.rest.common.exceptions.ConnectionFailedException
import cz.o2.o2tv.core.rest.common.exceptions.PurchasePinInvalidException
import cz.o2.o2tv.core.rest.mediator.responses.PaymentResponse
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.viewmodel.detail.PaymentViewModel as PurchaseViewModel
import cz.o2.o2tv.views.PrefixEditText
import cz.o2.o2tv.extensions2.makeVisible
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.padding
class PaymentDialogFragment: AppCompatDialogFragment() {

    /**
     * OK is set when the payment succeeds or waits for an SMS, and CANCEL when the user cancels
     * before that; ANOTHER is the starting value, so any other dismissal reports it.
     */
    enum class DialogResult {
        OK,
        CANCEL,
        ANOTHER
    }

    /**
     * Read only in onDismiss, so whatever value it holds when the dialog closes is the one the
     * callback gets.
     */
    private var result = DialogResult.ANOTHER

    private var resultCallback: ((DialogResult) -> Unit)? = null

    companion object Factory {
        /**
         * Stores both objects under the keys that onCreate reads, so a dialog built without this
         * factory fails in onCreate.
         */
        fun newInstance(movie: Movie, paymentMethod: PaymentMethod) = PaymentDialogFragment().apply {
            arguments = bundleOf(
                "movie_entity" to movie,
                "payment_method" to paymentMethod
            )
        }
    }


    private lateinit var mViewModel: PurchaseViewModel

    private lateinit var mMovie: Movie
    private lateinit var mPaymentMethod: PaymentMethod

    /**
     * Filled by createInputView as fields are built; a second field with the same key replaces the
     * first in the map, and only the field left in the map is submitted.
     */
    private val inputViews: MutableMap<PaymentMethod.InputParam.InputParamKey, PrefixEditText> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(
            STYLE_NO_TITLE,
            R.style.DialogStyle
        )

        // error() throws IllegalStateException when the argument is absent, so a missing movie or
        // payment method stops the fragment here.
        mMovie = arguments?.getParcelable("movie_entity") ?: error("Payment method must be specified")
        mPaymentMethod = arguments?.getParcelable("payment_method") ?: error("Payment method must be specified")

        // The view model is scoped to this fragment and gets the movie and payment method before
        // any view or observer exists.
        mViewModel = ViewModelProviders.of(this).get(PurchaseViewModel::class.java)
        mViewModel.initController(mMovie, mPaymentMethod)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.fragment_payment_dialog,
            container,
            false
        ).apply {
            findViewById<TextView>(R.id.textView_title).text = mPaymentMethod.name
            findViewById<TextView>(R.id.textView_content).text = mPaymentMethod.description

            // The PIN field is added before the method's own input parameters, so it is always the
            // first input in the content layout.
            if (mPaymentMethod.purchasePinVerificationRequired) {
                findViewById<LinearLayout>(R.id.linearLayout_content).addView(
                    createInputView(
                        context!!,
                        findViewById(R.id.linearLayout_content),
                        PaymentMethod.InputParam.InputParamKey.PURCHASE_PIN,
                        L.getString("detail.movie.purchase.dialog.pin.title")?:""
                    )
                )
            }

            // Parameters whose key is null are skipped and get no field, so they are never
            // submitted.
            mPaymentMethod.requiredInputParams?.forEach { inputParam ->
                inputParam.key?.let { inputParamKey ->
                    val prefix = when (inputParamKey) {
                        // Only a phone number gets a prefix; every other key shows a plain field.
                        PaymentMethod.InputParam.InputParamKey.PHONE_NUMBER -> "+420"
                        else -> null
                    }

                    val limit = when (inputParamKey) {
                        // For example, a phone number field accepts at most 9 typed characters,
                        // and a tenth is rejected by the length filter; other keys have no limit.
                        PaymentMethod.InputParam.InputParamKey.PHONE_NUMBER -> 9
                        else -> null
                    }


                    findViewById<LinearLayout>(R.id.linearLayout_content).addView(
                        createInputView(
                            context!!,
                            findViewById(R.id.linearLayout_content),
                            inputParamKey,
                            inputParam.description?:"",
                            prefix,
                            limit
                        )
                    )
                }
            }

            findViewById<Button>(R.id.button_ok).text = L.getString("dialog.ok")
            findViewById<Button>(R.id.button_cancel).text = L.getString("dialog.cancel")

            findViewById<Button>(R.id.button_cancel).setOnClickListener {
                onCancel()
            }

            findViewById<Button>(R.id.button_ok).setOnClickListener {
                submitInputs()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs on every view creation, so a recreated view tracks the purchase start again; the
        // observers use the fragment as lifecycle owner.
        startPayment()
        observeErrors()
        observePaymentResponse()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Every dismissal path ends here, whether through dismiss() or the system, so the callback
        // fires once per close with the current result.
        resultCallback?.invoke(result)
    }

    override fun onResume() {
        // Make the dialog fill the screen width
        dialog?.window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            // The attributes are assigned back to the window so that the changed width takes
            // effect.
            dialog?.window?.attributes = this
        }

        // Resizing keeps the input fields visible above the soft keyboard instead of letting it
        // cover them.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        super.onResume()
    }

    private fun createInputView(context: Context, parent: ViewGroup, key: PaymentMethod.InputParam.InputParamKey, hint: String, prefix: String? = null, limit: Int? = null): View {
        // Inflated without attaching, because the caller adds the returned view to the parent
        // itself.
        val view: View =  LayoutInflater.from(context).inflate(
            R.layout.view_payment_dialog_input,
            parent,
            false
        )

        (view as TextInputLayout).apply {

            padding = context.resources.getDimensionPixelSize(R.dimen.padding_8dp)

            this.hint = hint

            val editText = findViewById<PrefixEditText>(R.id.input)
            prefix?.also {
                editText.prefix = it
            }

            limit?.also {
                editText.filters = arrayOf(InputFilter.LengthFilter(it))
            }

            inputViews[key] = editText
        }

        return view
    }

    // A result that is already OK is kept
    private fun onCancel() {
        result = if (result == DialogResult.OK) result else DialogResult.CANCEL
        // dismiss() leads to onDismiss, which reports the result chosen above.
        dismiss()
    }

    private fun observeErrors() {
        // Each API exception hides the progress bar and shows a message: a PIN error and a
        // connection failure get their own texts, and all others get the generic one.
        mViewModel.apiExceptionData.observe(this, Observer {
            requireView().findViewById<ProgressBar>(R.id.progressBar_loading).makeVisible(false)

            showError(
                when {
                    it is PurchasePinInvalidException -> L.getString("detail.movie.invalid.purchase.pin.title")
                    it is ConnectionFailedException -> L.getString("error.connection.failed")
                    else -> L.getString("error.unknown")
                }
            )
        })
    }

    private fun observePaymentResponse() {
        // onEmpty shows the progress bar while a request is pending, and onSuccess and onError
        // hide it again.
        mViewModel.purchaseStatusData.observe(this, object : Resource.ResourceObserver<PaymentResponse>() {
            override fun onSuccess(data: PaymentResponse?) {
                requireView().findViewById<ProgressBar>(R.id.progressBar_loading).makeVisible(false)

                // A null response or an unlisted status only hides the progress bar and leaves the
                // dialog open.
                when (data?.status) {
                    PaymentResponse.ResponseStatus.ERROR -> showError(data.errorDescription)
                    PaymentResponse.ResponseStatus.WAIT_FOR_SMS -> {
                        result = DialogResult.OK
                        // The info message is shown with auto-dismiss, so the dialog closes about
                        // 3 seconds later and reports OK.
                        showInfo(L.getString("detail.movie.wait.for.sms.title"), true)
                    }
                    PaymentResponse.ResponseStatus.SUCCESS -> {
                        // On success the retry-type analytics action for the service is tracked,
                        // then result is set before dismiss so onDismiss reports OK.
                        startAlternatePayment()
                        result = DialogResult.OK
                        dismiss()
                    }
                    else -> Unit
                }
            }

            override fun onError(errorCode: Int, message: String?) {
                requireView().findViewById<ProgressBar>(R.id.progressBar_loading).makeVisible(false)
            }

            override fun onEmpty() {
                requireView().findViewById<ProgressBar>(R.id.progressBar_loading).makeVisible(true)
            }
        })
    }

    private fun submitInputs() {
        // Sends the current text of each registered field keyed by its input key, and an empty
        // field gives an empty string.
        mViewModel.submitParameters(inputViews.mapValues { it.value.inputText.toString() })
    }

    private fun startPayment() {
        // A missing price is tracked as 0.
        val price = mMovie.price?.toLong()?:0L

        // Service codes other than SMS, DART and BRAINTREE pass null to the tracker.
        AnalyticsManager.track(when (mPaymentMethod.serviceCode) {
            PaymentMethod.ServiceCode.SMS -> PurchaseAction.Sms.SmsPurchaseAction(price)
            PaymentMethod.ServiceCode.DART -> PurchaseAction.Bank.BankPurchaseAction(price)
            PaymentMethod.ServiceCode.BRAINTREE -> PurchaseAction.Card.CardPurchaseAction(price)
            else -> null
        })
    }

    private fun startAlternatePayment() {
        val price = mMovie.price?.toLong() ?: 0L

        AnalyticsManager.track(when (mPaymentMethod.serviceCode) {
            PaymentMethod.ServiceCode.SMS -> PurchaseAction.Sms.SmsPurchaseRetryAction(price)
            PaymentMethod.ServiceCode.DART -> PurchaseAction.Bank.BankPurchaseRetryAction(price)
            PaymentMethod.ServiceCode.BRAINTREE -> PurchaseAction.Card.CardPurchaseRetryAction(price)
            else -> null
        })
    }

    private fun showError(errorDescription: String?) {
        showMessage(errorDescription, R.color.red120, false)
    }

    private fun showInfo(errorDescription: String?, autoDismiss: Boolean) {
        showMessage(errorDescription, R.color.primary, autoDismiss)
    }

    /**
     * A null text hides the info line and a non-null one shows it, so the same line serves for
     * errors and info.
     */
    private fun showMessage(text: String?, @ColorRes color: Int, autoDismiss: Boolean) {
        requireView().findViewById<TextView>(R.id.textView_info).apply {
            setTextColor(ContextCompat.getColor(context!!, color))
        }
        requireView().findViewById<TextView>(R.id.textView_info).makeVisible(text != null)
        requireView().findViewById<TextView>(R.id.textView_info).text = text

        if (autoDismiss) {
            scheduleDismiss()
        }
    }

    private fun scheduleDismiss() {
        // The Handler is created on the calling thread, here the main thread of the observer, so
        // dismiss runs there 3000 ms later.
        Handler().postDelayed(object: Runnable {
            override fun run() {
                dismiss()
            }
        }, 3000)
    }

    /**
     * The callback is a plain field and is not saved in the arguments, so a recreated dialog has
     * no callback until this is called again; passing null clears it.
     */
    fun setResultCallback(resultCallback: ((DialogResult) -> Unit)?) {
        this.resultCallback = resultCallback
    }
}
