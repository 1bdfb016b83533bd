/*
 * Provider for API whose get() builds a new API on each call, and each construction also replaces
 * what API.getInstance() returns.
 */
package com.ralrono.rest;

import javax.inject.Provider;

import org.androidtransfuse.scope.Scopes;

public class API$$UnscopedProvider$$0 implements Provider<API>{ 

 private Scopes scopes; 

 public API$$UnscopedProvider$$0 (Scopes scopes){ 
 this.scopes = scopes; 
 } 

 public API get(){ 
 API api = new API(); 
 return api; 
}
}
