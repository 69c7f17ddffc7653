// Stand-in for Razorpay's React Native bridge (a payment service), a React Native package whose modules need the JavaScript engine.
package com.razorpay.rn

import com.facebook.react.ReactPackage

class RazorpayPackage : ReactPackage
