/*
 * Base fragment holding the network and session controllers from their getInstance calls; only
 * subclasses can reassign either one.
 */
package com.pelvedor.swiftryde.base

import android.support.v4.app.Fragment

import com.pelvedor.swiftryde.network.NetworkController
import com.pelvedor.swiftryde.utils.SessionController

open class BaseFragment : Fragment() {
    var networkController = NetworkController.getInstance()
        protected set
    var sessionController = SessionController.getInstance()
        protected set
}
