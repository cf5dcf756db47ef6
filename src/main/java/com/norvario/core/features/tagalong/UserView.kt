package com.norvario.core.features.tagalong

/** Whose trip the Tag Along map shows: the user's own live session, someone else's session by id, or a saved trip. */
enum class UserView { SELF, ELSE, PREVIOUS }
