/*
 * Adapts a delegate factory to the view model's Factory interface, so callers supply only a
 * SavedStateHandle when creating the view model; the static method exposes one such adapter as a
 * Dagger provider.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument.host;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class RestrictedDocumentHostViewModel_Factory_Impl implements RestrictedDocumentHostViewModel.Factory {
  private final RestrictedDocumentHostViewModel_Factory delegateFactory;

  RestrictedDocumentHostViewModel_Factory_Impl(RestrictedDocumentHostViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public RestrictedDocumentHostViewModel create(SavedStateHandle savedStateHandle) {
    // Passes the caller's handle straight to the delegate's get.
    return delegateFactory.get(savedStateHandle);
  }

  public static Provider<RestrictedDocumentHostViewModel.Factory> create(
      RestrictedDocumentHostViewModel_Factory delegateFactory) {
    // InstanceFactory wraps this single adapter, so every provider lookup returns the same adapter
    // object.
    return InstanceFactory.create(new RestrictedDocumentHostViewModel_Factory_Impl(delegateFactory));
  }
}
