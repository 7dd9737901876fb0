/*
 * Pairs a numeric error code with an optional message, both mutable.
 */
package com.pelvedor.swiftryde.models

class ErrorModel(var code: Int, var message: String?)
