/*
 * Shows the services of a logging-in user in a list, with the contact person's name above it, and
 * hands taps on a service or on the description text to the LoginViewModel it shares with its host
 * LoginActivity. onAttach rejects any other host and onCreate takes the activity-scoped view
 * model. onCreateView builds the list, and onViewCreated starts watching userServices, which
 * refills the list and the name header. onStart connects the click and selection handlers and
 * onStop detaches the selection handler. A language change rewrites the description text.
 */
package cz.o2.o2tv.login.credentials

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.pelvalin.mobile.langusta.L
import cz.pelvalin.mobile.langusta.Listener
import cz.o2.o2tv.R
import cz.o2.o2tv.activities.login.LoginActivity
import cz.o2.o2tv.adapters.UserServiceAdapter
import cz.o2.o2tv.core.viewmodels.LoginViewModel
import cz.o2.o2tv.fragments2.BaseFragment
import cz.o2.o2tv.utils.DrawableDividerItemDecoration

class LoginServicesFragment : BaseFragment() {
    private lateinit var mViewModel: LoginViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Failing here means every later step can rely on the host being a LoginActivity.
        if (context !is LoginActivity) {
            throw IllegalStateException("Parent activity must be ${LoginActivity::class.java.simpleName}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // Scoping to the activity gives the same LoginViewModel instance that the activity
            // holds. Because onAttach has already run, activity is non-null here, so mViewModel is
            // set before any later callback reads it.
            mViewModel = ViewModelProviders.of(it).get(LoginViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_logic_services, container, false).apply {
            findViewById<RecyclerView>(R.id.recyclerView).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = UserServiceAdapter()
                // A missing divider drawable throws here because of the non-null assertion.
                addItemDecoration(DrawableDividerItemDecoration(context, RecyclerView.VERTICAL, ContextCompat.getDrawable(context, R.drawable.divider_default)!!))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The observer is registered with the activity as its owner, so it would outlive this
        // view. Removing it stops callbacks from calling requireView on a destroyed view and
        // avoids a second observer when the view is recreated. It removes every userServices
        // observer tied to the activity.
        mViewModel.userServices.removeObservers(activity!!)
        clearViews()
    }

    override fun onStart() {
        super.onStart()
        // Handlers are set in onStart, and the item callback is cleared again in onStop, so
        // service selections reach the view model only while the fragment is started.
        requireView().findViewById<TextView>(R.id.textView_description).setOnClickListener(mViewModel.loginClickListener)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).let {
            (it.adapter as UserServiceAdapter).apply {
                itemCallback = mViewModel.onServiceSelected
            }
        }
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).let {
            (it.adapter as UserServiceAdapter).apply {
                itemCallback = null
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeUserServices()
    }

    override fun clearViews() {
        // Do nothing.
    }

    /**
     * The title is looked up on each read, so it follows the current language.
     */
    override val title get() = L.getString("login.services.title")

    private val languageListener = object : Listener {
        override fun onChanged(languageCode: String, change: Boolean) {
            // The base fragment's own language handling runs first, then the description is
            // refreshed, the only text this fragment re-localises itself.
            super@LoginServicesFragment.listener.onChanged(languageCode, change)
            requireView().findViewById<TextView>(R.id.textView_description).text = L.getString("login.services.description")
        }
    }

    override val listener get() = languageListener

    private fun observeUserServices() {
        // A null value is ignored. Otherwise the adapter's items are replaced and the header is
        // filled from the localized template with "first last"; for first name A and last name B
        // the name is "A B". If the template is null the header keeps its previous text.
        mViewModel.userServices.observe(activity!!, Observer { container ->
            container?.let { containerValue ->
                requireView().findViewById<RecyclerView>(R.id.recyclerView).let { recycler ->
                    (recycler.adapter as UserServiceAdapter).apply {
                        updateItems(containerValue.userServices)
                    }
                }

                L.getString("login.services.user")?.let { string ->
                    val name = "${containerValue.contactPersonFirstName} ${containerValue.contactPersonLastName}"
                    requireView().findViewById<TextView>(R.id.textView_user).text = String.format(string, name)
                }
            }
        })
    }

    companion object {

        fun newInstance(): Fragment {
            return LoginServicesFragment().apply {
                // The arguments are left as an empty Bundle.
                arguments = Bundle()
            }
        }
    }
}
