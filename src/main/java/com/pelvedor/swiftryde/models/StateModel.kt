/*
 * Pairs a state id with its display name, neither of which can be null.
 */
package com.pelvedor.swiftryde.models

class StateModel {
    var state_id: Int = 0
    var state_name: String = ""
}
