// Stand-in for Firebase's Kotlin entry point (firebase-common-ktx), which needs Google's services
// configuration: only what the splash's crash-report keys use.
package com.google.firebase.ktx

object Firebase
