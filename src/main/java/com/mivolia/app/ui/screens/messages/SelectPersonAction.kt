/*
 * Binds one user to a callback, so calling it with no arguments passes that user on.
 */
package com.mivolia.app.ui.screens.messages

import com.mivolia.app.data.models.User

private class SelectPersonAction(
    private val onSelectUser: (User) -> Unit,
    private val user: User,
) : () -> Unit {
    override fun invoke() {
        onSelectUser(user)
    }
}
