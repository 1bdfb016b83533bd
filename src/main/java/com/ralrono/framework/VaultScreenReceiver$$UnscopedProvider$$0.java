/*
 * Implements the javax.inject Provider for VaultScreenReceiver: each get() call builds a new
 * receiver with its no-argument constructor, and the Scopes given to the constructor is only
 * stored.
 */
package com.ralrono.framework;

import javax.inject.Provider;

import org.androidtransfuse.scope.Scopes;

public class VaultScreenReceiver$$UnscopedProvider$$0 implements Provider<VaultScreenReceiver>{ 

 private Scopes scopes; 

 public VaultScreenReceiver$$UnscopedProvider$$0 (Scopes scopes){ 
 this.scopes = scopes; 
 } 

 public VaultScreenReceiver get(){ 
 VaultScreenReceiver vaultScreenReceiver = new VaultScreenReceiver(); 
 return vaultScreenReceiver; 
}
}
