package com.dorvitec.business.func.firebase.push

/** Marks an activity that handles push intents (WKBaseActivity.dispatchIntent) though it is no launcher. */
interface Handleable
