/*
 * Supplies ActionStrategy through the javax.inject Provider interface, building a new
 * ActionStrategy on each get() call.
 */
package com.ralrono.strategy;

import javax.inject.Provider;

import org.androidtransfuse.scope.Scopes;

public class ActionStrategy$$UnscopedProvider$$0 
  implements Provider<ActionStrategy> {
  
  private Scopes scopes;
  
  public ActionStrategy$$UnscopedProvider$$0(Scopes scopes) {
    this.scopes = scopes;
  }
  
  @Override
  public ActionStrategy get() {
    ActionStrategy actionStrategy = new ActionStrategy();
    return actionStrategy;
  }
}
