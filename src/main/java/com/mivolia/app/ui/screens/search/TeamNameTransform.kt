/*
 * Maps a team to its name, usable as a (Team) -> CharSequence function.
 */
package com.mivolia.app.ui.screens.search

import com.mivolia.app.data.models.Team

internal object TeamNameTransform : (Team) -> CharSequence {
    override fun invoke(team: Team): CharSequence = team.name
}
