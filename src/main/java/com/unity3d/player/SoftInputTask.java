/*
 * Applies one soft-input update to the given player: a player call when flag is set, otherwise the
 * non-null input string sent to native code, then a close notice to native code for state 1.
 */
package com.unity3d.player;

final class SoftInputTask extends UnityPlayer.d
{
  private final UnityPlayer player;
  private final boolean flag;
  private final String inputString;
  private final int state;
  
  SoftInputTask(UnityPlayer player, boolean flag, String inputString, int state)
  {
    // Makes this player the enclosing instance of the inner superclass.
    player.super((byte)0);
    this.player = player;
    this.flag = flag;
    this.inputString = inputString;
    this.state = state;
  }
  
  public final void a()
  {
    // A set flag takes precedence, so inputString is ignored then.
    if (flag) {
      UnityPlayer.access$9100(player);
    } else if (inputString != null) {
      player.nativeSetInputString(inputString);
    }
    // a state of 1 means the soft input was closed
    if (state == 1) {
      player.nativeSoftInputClosed();
    }
  }
}
