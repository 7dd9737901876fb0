/*
 * Status, message and code fields, all mutable, set at construction.
 */
package com.pelvedor.swiftryde.models

class SendTokenModel(var status: Int, var message: String?, var code: String?)
