/*
 * Key function that gives a user's id as that user's key.
 */
package com.mivolia.app.ui.screens.messages

import com.mivolia.app.data.models.User

internal object PersonKey : (User) -> Any? {
    override fun invoke(user: User): Any? = user.id
}
