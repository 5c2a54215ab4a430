package com.daltano.pe.base;

import com.ruitu.arad.base.BaseFragment;

/**
 * Base of the main screen's tab fragments; the progress, click and start helpers come from
 * BaseFragment.
 */
public abstract class Base2Fragment extends BaseFragment {
}
