/*
 * Declares no properties, so it holds no data from any answer.
 */
package com.pelvedor.swiftryde.models

class LogoutModel
