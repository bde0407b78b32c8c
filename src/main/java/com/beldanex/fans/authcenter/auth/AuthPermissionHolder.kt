/*
 * Binds one permission string into a RecyclerView row, putting the localized
 * auth_permission_prefix text, read from the row's context, in front of it.
 */
package com.beldanex.fans.authcenter.auth

import androidx.recyclerview.widget.RecyclerView
import com.beldanex.fans.R
import databinding.AuthPermissionItemBinding

class AuthPermissionHolder(val binding: AuthPermissionItemBinding) : RecyclerView.ViewHolder(
    binding.root
) {
    fun bindPermission(permission: String) {
        binding.permissionText.text = "${binding.root.context.getString(R.string.auth_permission_prefix)}$permission"
    }
}
