package com.dorvitec.business.func.fluyt

/** The user's ad switches; the type of FluytManager.userSwitches, which has no members in use. */
class WKBaseUserSwitches
