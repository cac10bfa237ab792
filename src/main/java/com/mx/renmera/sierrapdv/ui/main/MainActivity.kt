/*
 * Hosts the point-of-sale main screen, swapping an accounts list and an order screen in one
 * content container. Opening an order marks its account with status "1" through the presenter, and
 * leaving by back, logout or sending resets it to "0"; on back or logout an account whose order is
 * empty is also deleted. An inactivity countdown runs only while its flag is true, which is the
 * accounts list, and is restarted on every touch. When it expires it opens the login screen. Each
 * pause logs out through the presenter, and a later resume asks it to check the login again.
 */
package com.mx.renmera.sierrapdv.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.MenuItem
import android.view.View
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.navigation.NavigationView
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.model.Bill
import com.mx.renmera.sierrapdv.ui.accounts.AccountsFragment
import com.mx.renmera.sierrapdv.ui.bill.OrderTabletFragment
import com.mx.renmera.sierrapdv.ui.login.LoginActivity
import com.mx.renmera.sierrapdv.util.Constants
import com.mx.renmera.sierrapdv.util.FileUtils

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, AccountsFragment.OpenOrderFragmentListener,
    OrderTabletFragment.OnOrderSentListener, View.OnClickListener, MainContract.View, MainContract.InteractionTimer {


    /**
     * Holds the fragment last passed through loadFragment; it is set to null after a back-stack
     * pop so that the next load is never skipped.
     */
    private var loadedFragment: Fragment? = null
    private var actualOrderFragment: Fragment? = null
    private var firstTime: Boolean = true
    private var fragmentManager: FragmentManager = supportFragmentManager
    /**
     * Numeric id of the open order's account, or -1 while no order has been opened; it is kept
     * after the order closes.
     */
    private var accountIdAux = -1
    /**
     * True only between onCreate and the first pause or stop, so the first onResume skips the
     * login check.
     */
    private var justCreated=false

    lateinit var presenter: MainPresenter
    private var userInteractionTimer: UserInteractionTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            val controller = getWindow().getDecorView().getWindowInsetsController()
            controller!!.hide(WindowInsets.Type.statusBars())
        }
        presenter = MainPresenter(this)

        findViewById<Toolbar>(R.id.toolbar).findViewById<View>(R.id.includeAccInfo).visibility =  View.INVISIBLE
        justCreated = true

        findViewById<ImageView>(R.id.restaurantLogo).setImageURI(FileUtils.getImageUrl("logoEmpresa.png"))

        findViewById<Toolbar>(R.id.toolbar).findViewById<ImageView>(R.id.logout).setOnClickListener {
            logOut(it)
        }

        findViewById<Toolbar>(R.id.toolbar).findViewById<AppCompatImageView>(R.id.home_image).isEnabled = false

        // The countdown length is Constants.Clock.segundos seconds in milliseconds, so 60 would
        // give 60000 ms; the 10 s ticks do nothing.
        userInteractionTimer = UserInteractionTimer(Constants.Clock.segundos*1000,10*1000, this,false )

        initView()
    }


    private fun initView() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = ""
        // A true flag marks the accounts screen as the one where inactivity returns to login;
        // openOrderFragment clears it.
        userInteractionTimer?.cuentaFragmentoBandera = true
        userInteractionTimer?.start()

        val fragment = AccountsFragment()
        fragment.listener = this
        loadFragment(fragment, "ACCOUNTS_FRAGMENT")

    }


    private fun loadFragment(fragment: Fragment, tag: String) {
        //evitar la carga del mismo fragment
        val shouldLoad = (loadedFragment == null || fragment::class.java.toString() != loadedFragment!!::class.java.toString())

        if (shouldLoad) {
            fragmentManager = supportFragmentManager
            loadedFragment = fragment
            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(
                R.anim.enter_right_to_left, R.anim.exit_right_to_leftt,
                R.anim.enter_left_to_right, R.anim.exit_left_to_right
            )
            transaction.replace(R.id.content, fragment, tag)
            // The first fragment is not put on the back stack, so the accounts list stays as the
            // root that back cannot pop.
            if (!firstTime)
                transaction.addToBackStack(null)

            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction.commit()
            firstTime = false

        }

    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
        return true
    }

    override fun onBackPressed() {
        try {
            // The class match means the order screen is the one showing; after a pop
            // loadedFragment is null, so this block no longer runs.
            if (loadedFragment != null && actualOrderFragment != null &&  accountIdAux !=-1 && loadedFragment!!::class.java.toString() == actualOrderFragment!!::class.java.toString()) {
                presenter.changeStatus(accountIdAux,"0")
                // The cast throws if no fragment has this tag; the catch below absorbs it, but the
                // status change above has already been sent.
                val orderFragment = supportFragmentManager.findFragmentByTag("ORDER_FRAGMENT") as OrderTabletFragment
                if(orderFragment.isOrderEmpty()){
                    presenter.deleteAccount(accountIdAux)
                }
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }


        // super.onBackPressed is never called, so on the root screen back only hides the account
        // info and the activity stays open.
        if (fragmentManager.backStackEntryCount != 0) {
          userInteractionTimer?.cancel()
          userInteractionTimer?.cuentaFragmentoBandera = true
          userInteractionTimer?.start()
            // Going back returns to the accounts list, so the inactivity countdown is re-armed
            // from its full length.
            fragmentManager.popBackStack()
            loadedFragment = null
        }
        findViewById<Toolbar>(R.id.toolbar).findViewById<View>(R.id.includeAccInfo).visibility =  View.INVISIBLE
    }

    override fun openOrderFragment(accountId: String, newAccountFlag: Boolean, type: Int, personas: Int, notas: Int) {
        findViewById<Toolbar>(R.id.toolbar).findViewById<AppCompatImageView>(R.id.home_image).isEnabled = false
        // The order screen has no inactivity timeout; with the flag false, onUserInteraction and
        // onResume leave the timer stopped.
        userInteractionTimer?.cuentaFragmentoBandera =false
        userInteractionTimer?.cancel()


        val fragment = OrderTabletFragment()
        fragment.setListener(this)
        val bundle = Bundle()
        bundle.putString("ACCOUNT_ID", accountId)
        bundle.putBoolean("NEW_ACCOUNT", newAccountFlag)
        bundle.putInt("ACCOUNT_TYPE", type)
        bundle.putInt("ACCOUNT_PEOPLE", personas)
        bundle.putInt("ACCOUNT_NOTES", notas)

        fragment.arguments = bundle
        try {
            // A non-numeric id throws before the status change, and accountIdAux then keeps its
            // previous value.
            accountIdAux=accountId.toInt()
            presenter.changeStatus(accountIdAux,"1")
        }catch (e: Exception){e.printStackTrace()}

        actualOrderFragment = fragment
        loadFragment(fragment, "ORDER_FRAGMENT")
    }

    /**
     * Fills the toolbar's account-info fields only; their container is hidden in onCreate and on
     * back and is not shown here.
     */
    fun setAccountInfo(
        accountNumber: String, employeeNumber: String, posNumber: String, locNumber: String,
        accountDate: String, accountTime: String, personasAmount: String, notesAmount: String
    ) {
        findViewById<Toolbar>(R.id.toolbar).findViewById<View>(R.id.includeAccInfo).findViewById<TextView>(R.id.acc_emp_name).text =
            employeeNumber
        findViewById<Toolbar>(R.id.toolbar).findViewById<View>(R.id.includeAccInfo).findViewById<TextView>(R.id.acc_num).text =
            accountNumber
        findViewById<Toolbar>(R.id.toolbar).findViewById<View>(R.id.includeAccInfo).findViewById<TextView>(R.id.acc_pos).text =
            posNumber
        findViewById<Toolbar>(R.id.toolbar).findViewById<View>(R.id.includeAccInfo).findViewById<TextView>(R.id.acc_loc).text =
            locNumber
        findViewById<Toolbar>(R.id.toolbar).findViewById<View>(R.id.includeAccInfo).findViewById<TextView>(R.id.acc_date).text =
            accountDate
        findViewById<Toolbar>(R.id.toolbar).findViewById<View>(R.id.includeAccInfo).findViewById<TextView>(R.id.acc_time).text =
            accountTime
        findViewById<Toolbar>(R.id.toolbar).findViewById<View>(R.id.includeAccInfo).findViewById<TextView>(R.id.numPersonas).text =
            personasAmount
        findViewById<Toolbar>(R.id.toolbar).findViewById<View>(R.id.includeAccInfo).findViewById<TextView>(R.id.numNotas).text =
            notesAmount
    }


    fun logOut(v: View) {
       // Runs the same cleanup as back before opening login: release the account and delete it if
       // its order is empty.
       if(v.id == R.id.logout){ //modulo de cancelar pedido
           userInteractionTimer?.cuentaFragmentoBandera =false
           userInteractionTimer?.cancel()

           try {
               if (loadedFragment != null && actualOrderFragment != null &&  accountIdAux !=-1 && loadedFragment!!::class.java.toString() == actualOrderFragment!!::class.java.toString()) {
                   presenter.changeStatus(accountIdAux,"0")
                   val orderFragment = supportFragmentManager.findFragmentByTag("ORDER_FRAGMENT") as OrderTabletFragment
                   if(orderFragment.isOrderEmpty()){
                       presenter.deleteAccount(accountIdAux)
                   }
               }
           }catch (e: Exception){e.printStackTrace()}

           // LoginActivity is started without finishing this activity.
           startActivity(Intent(this, LoginActivity::class.java))
       }
    }

    override fun onClick(v: View?) {
    }

    override fun onStop() {
        justCreated = false
        userInteractionTimer?.cancel()
        super.onStop()
    }

    override fun onPause() {
        justCreated = false
        userInteractionTimer?.cancel()
        // Every pause ends the session through the presenter, which is why onResume asks it to
        // check the login.
        presenter.logout()
        super.onPause()
    }

    override fun onResume() {
        if(!justCreated){
            presenter.checkSomeonesLogged()
            // The countdown resumes only if it was armed for the accounts screen when the activity
            // was paused.
            if(userInteractionTimer?.cuentaFragmentoIsTrue()==true)
                userInteractionTimer?.start()
        }
        super.onResume()
    }

    /**
     * A sent order releases the account with status "0" and returns to login with the timer
     * stopped; the order is not checked for emptiness here.
     */
    override fun onOrderSent(bill: Bill){
        try {
            if(accountIdAux !=-1)
                presenter.changeStatus(accountIdAux,"0")
        }catch (e: Exception){e.printStackTrace()}

        userInteractionTimer?.cuentaFragmentoBandera =false
        userInteractionTimer?.cancel()

        startActivity(Intent(this, LoginActivity::class.java))
    }


    override fun onUserInteraction() {
        super.onUserInteraction()
        userInteractionTimer?.apply {
            if(userInteractionTimer?.cuentaFragmentoIsTrue()==true){
                // Cancel then start restarts the countdown from its full length, so only an
                // unbroken idle period reaches onFinish.
                cancel()
                start()
            }
        }
    }

    /**
     * A CountDownTimer whose expiry is forwarded to the view; cuentaFragmentoBandera is only read
     * by the activity, never by the timer.
     */
    class UserInteractionTimer(millisInFuture: Long, countDownInterval: Long, val view: MainContract.InteractionTimer, crearCuentaFragmento: Boolean): CountDownTimer(millisInFuture, countDownInterval){
        var cuentaFragmentoBandera = false

        init { cuentaFragmentoBandera = crearCuentaFragmento }

        override fun onFinish() {
            view.onTimeOutInteration()
        }

        fun cuentaFragmentoIsTrue(): Boolean{ return cuentaFragmentoBandera }

        override fun onTick(millisUntilFinished: Long) { }

    }

    override fun onTimeOutInteration() {
        startActivity(Intent(this, LoginActivity::class.java))
    }

    /**
     * Re-enables the home image that onCreate and openOrderFragment disable.
     */
    override fun enabledLogOutBtn(){
        findViewById<Toolbar>(R.id.toolbar).findViewById<AppCompatImageView>(R.id.home_image).isEnabled = true
    }

    override fun getAppContext(): Context = this

}
