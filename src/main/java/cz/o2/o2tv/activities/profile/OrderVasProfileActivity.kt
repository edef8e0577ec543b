/*
 * Lets the user order a value-added service from a single screen whose texts all come from L
 * lookups. Pressing the order button asks UnityViewModel to load data with a callback that turns
 * the resulting OrderCode into a message key, shows it as a toast through makeToast and closes the
 * screen. A separate observer shows or hides the progress bar from the view model's loading state.
 */
package cz.o2.o2tv.activities.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cz.pelvalin.mobile.langusta.L
import cz.o2.o2tv.R
import cz.o2.o2tv.activities.base.BaseActivity
import cz.o2.o2tv.core.models.unity.OrderCode
import cz.o2.o2tv.extensions.applyIfNotNull2 as safeLet
import cz.o2.o2tv.viewmodel.UnityViewModel

class OrderVasProfileActivity : BaseActivity() {

    private lateinit var viewModel: UnityViewModel

    private fun observeLoading() {
        viewModel.loadingState.observe(this, Observer { loading ->
            val loadingView = findViewById<ProgressBar>(R.id.progressBar)
            // INVISIBLE rather than GONE keeps the bar's space in the layout, so other views do
            // not shift while loading toggles.
            loadingView.visibility = if (loading) View.VISIBLE else View.INVISIBLE
        })
    }

    /**
     * Looks up the key through L and passes the activity, that text and ToastShower to safeLet.
     */
    private fun makeToast(s: String) =
            safeLet(this, L.getString(s), ToastShower)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_order_vas)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar!!
        actionBar.setTitle(L.getString("profile.device.management.payment.vas.title"))
        actionBar.setHomeButtonEnabled(true)
        actionBar.setDisplayHomeAsUpEnabled(true)

        val vasInfoView = findViewById<AppCompatTextView>(R.id.description_textView)
        vasInfoView.text = L.getString("profile.device.management.payment.vas.description")
        val vasPriceView = findViewById<AppCompatTextView>(R.id.price_textView)
        vasPriceView.text = L.getString("profile.device.management.payment.vas.price")

        val orderButton = findViewById<Button>(R.id.button_submit)
        orderButton.text = L.getString("profile.device.management.payment.vas.order.button")
        orderButton.setOnClickListener {
            // viewModel is assigned only further down, which works because this lambda reads it on
            // click, after onCreate has finished.
            viewModel.loadUnityData { orderStatus ->

                makeToast(when (orderStatus) {
                    OrderCode.VAS_ORDERED -> "profile.device.management.payment.vas.order.success"
                    OrderCode.BAD_REQUEST -> "profile.device.management.payment.vas.order.exists"
                    else -> "profile.device.management.payment.vas.order.failed"
                })
                finish()
            }
        }

        // Must precede observeLoading, which reads it right away.
        viewModel = ViewModelProviders.of(this)[UnityViewModel::class.java]
        observeLoading()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            // The up arrow closes the screen, and returning true marks the item as handled.
            finish()
            true
        }
        else -> {
            super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * Uses the given activity as the context and sends no extras, since this screen reads
         * none.
         */
        fun start(activity: Activity) {
            activity.startActivity(
                    Intent(activity, OrderVasProfileActivity::class.java))
        }
    }

    /**
     * Stateless function object so makeToast can pass it as a value; it shows a short toast and
     * returns it.
     */
    private object ToastShower : (OrderVasProfileActivity, String) -> Toast {
        override fun invoke(safeContext: OrderVasProfileActivity, safeString: String): Toast {
            val toast = Toast.makeText(safeContext, safeString, Toast.LENGTH_SHORT)
            toast.show()
            return toast
        }
    }
}
