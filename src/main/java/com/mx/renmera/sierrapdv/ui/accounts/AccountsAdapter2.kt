/*
 * Shows a list of Account records as tappable cards in a RecyclerView. Each bind fills the row's
 * text fields through assignateData and attaches a click listener on the row's cardView. That
 * listener reports the account's id, as a string, through AccountListener. The openAccounts flag
 * given at construction is passed on for every row and decides whether the employee line is
 * written.
 */
package com.mx.renmera.sierrapdv.ui.accounts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.model.Account

class AccountsAdapter2(
    private val accounts:List<Account>,
    private val listener:AccountListener,
    private val openAccounts:Boolean
):RecyclerView.Adapter<AccountsAdapter2.AccountViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.account_item,parent,false)

        return AccountViewHolder(view)
    }

    override fun getItemCount() = accounts.size

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        holder.assignateData(accounts[position],openAccounts)
        // The listener captures the position from this bind, so a tap reports the account that sat
        // at that index when the row was bound.
        holder.itemView.findViewById<MaterialCardView>(R.id.cardView).setOnClickListener {
            listener.openAccountWithId(accounts[position].id.toString())
        }
    }
    class AccountViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        fun assignateData(account:Account,showEmp:Boolean){
            itemView.findViewById<AppCompatTextView>(R.id.accountNumber).text = account.accountNum
            itemView.findViewById<AppCompatTextView>(R.id.accountName).text = account.accountName
            // The employee text is written only when showEmp is true; otherwise this method does
            // not touch that view.
            if(showEmp)itemView.findViewById<AppCompatTextView>(R.id.accountEmployee).text = "Emp: ${account.openerEmployeeNumber}"
            itemView.findViewById<AppCompatTextView>(R.id.accountTime).text = "Hora: ${account.hour}"
            itemView.findViewById<AppCompatTextView>(R.id.accountPeo).text = "${account.personsNum } Persona(s)"
        }
    }
    /**
     * Implemented by the host, which receives the tapped account's id.
     */
    interface AccountListener{
        fun openAccountWithId(accountId:String)
    }
}
