/*
 * Lists the permissions that the tenant asks for, one AuthPermissionHolder row each.
 */
package com.beldanex.fans.authcenter.auth

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import databinding.AuthPermissionItemBinding

/**
 * The list is used as given; a change to it shows only after the adapter is notified.
 */
class ScopeAdapter(private val scopes: List<String>) : RecyclerView.Adapter<AuthPermissionHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AuthPermissionHolder {
        // Inflated with attachToParent false because RecyclerView adds the row view itself.
        return AuthPermissionHolder(AuthPermissionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: AuthPermissionHolder, position: Int) {
        // The position indexes scopes directly, so there is one row per entry, in list order.
        holder.bindPermission(scopes[position])
    }

    override fun getItemCount(): Int = scopes.size
}
