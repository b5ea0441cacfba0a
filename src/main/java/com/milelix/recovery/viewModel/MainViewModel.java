package com.milelix.recovery.viewModel;

import androidx.lifecycle.ViewModel;

/**
 * The screens' view model. The screens keep their state themselves, so it holds nothing yet.
 */
public class MainViewModel extends ViewModel {
}
