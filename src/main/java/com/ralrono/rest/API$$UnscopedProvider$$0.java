package com.ralrono.rest;

import javax.inject.Provider;

import org.androidtransfuse.scope.Scopes;

public class API$$UnscopedProvider$$0 implements Provider<API>{ 

 private Scopes scopes; 

 public API$$UnscopedProvider$$0 (Scopes scrps){ 
 scopes = scrps; 
 } 

 public API get(){ 
 // Each call constructs a new API, replacing the one returned by API.getInstance().
 API thingy = new API(); 
 return thingy; 
}
}
