/**
 * Keeps an array of MMAPI MIDI players addressed by byte index and moves each one through the
 * Player states. load creates and realizes a player, prefetch prefetches it, start starts it,
 * stop stops it, and release closes and drops it. reset must run first, because it sizes the
 * array that every other method indexes. Each method checks the index and the player's current
 * state, and returns false or -1 when the call does not apply.
 */
public final class SoundPlayer 
{
  private javax.microedition.media.Player[] pMusic;
  
  /** Reset the player. 
  All previously loaded music will be lost. */
  public final void reset(byte nLoads)
  {
      // Closing the old players before replacing the array keeps them from staying open with no
      // reference left to close them.
      this.closeAll();
      pMusic = new javax.microedition.media.Player[nLoads];
  }

  /** Load a midi-file and prepare it for playing. */
  public final void load(String szFile, byte bIndex)
  {
      java.io.InputStream pStream = 
          this.getClass().getResourceAsStream(szFile);
        
    
    try 
    {
      // A player still in this slot is closed before the new one takes its place.
      if(pMusic[bIndex] != null)
      {
        pMusic[bIndex].close();
      }
      // Any exception while creating or realizing the player leaves this slot null, so later calls
      // on this index return false or -1.
      pMusic[bIndex] = 
        javax.microedition.media.Manager.createPlayer(
          pStream, "audio/midi");
        
      pMusic[bIndex].realize();
    } 
    catch (Exception e) 
    {
      // A player that was made but could not be realized is closed before its slot is cleared.
      if(pMusic[bIndex] != null)
      {
        pMusic[bIndex].close();
      }
      pMusic[bIndex] = null;
    }
    
  }

  /** Try to prefetch music specified with handle. */
  public final boolean prefetch(byte bIndex)
  {
      boolean b = false;
      
      // Only a REALIZED player is prefetched, so a player that is already prefetched or started
      // returns false.
      if(pMusic != null && 
          bIndex > -1 && 
          bIndex < pMusic.length &&
          pMusic[bIndex] != null && 
          pMusic[bIndex].getState() == javax.microedition.media.Player.REALIZED)
      {
          try
          {
              pMusic[bIndex].prefetch();
              b = true;
          }
          catch (Exception e) 
          {
              e.printStackTrace();
              b = false;
          }
      }
      return b;
  }

  /** Try to release a prefetched music. The player is closed and dropped. */
  public final boolean release(byte bIndex) 
  {
      boolean b = false;
      if(pMusic != null && 
          bIndex > -1 && 
          bIndex < pMusic.length &&
          pMusic[bIndex] != null && 
          pMusic[bIndex].getState() == javax.microedition.media.Player.PREFETCHED)
      {
          try
          {
              pMusic[bIndex].deallocate();
              pMusic[bIndex].close();
              pMusic[bIndex] = null;
              b = true;
          }
          catch (Exception e) 
          {
              b = false;
          }
      }
      return b;
  }

  /** Try to play music with bIndex once. */
  public final boolean start(byte bIndex)
  {
      boolean b = false;
      
      if(pMusic != null && 
          bIndex > -1 && 
          bIndex < pMusic.length &&
          pMusic[bIndex] != null)
      {
          try
          {
              // A loop count of 1 plays the music once. Calling start on a player that is only
              // realized makes MMAPI prefetch it first.
              pMusic[bIndex].setLoopCount(1);
              pMusic[bIndex].start();
              b = true;
          }
          catch (Exception e) 
          {
              b = false;
          }
      }
      return b;
  }

  /** return current state. Bad indices and other states give -1 */
  public final byte getState(byte bIndex)
  {
      byte b = -1;
      if(pMusic != null && 
          bIndex > -1 && 
          bIndex < pMusic.length &&
          pMusic[bIndex] != null)
      {
          // The mapping is PREFETCHED to 0, REALIZED to 1 and STARTED to 2; any other state gives
          // -1.
          switch(pMusic[bIndex].getState())
          {
            case javax.microedition.media.Player.REALIZED:
              b = 1;
              break;
              
            case javax.microedition.media.Player.PREFETCHED:
              b = 0;
              break;
            case javax.microedition.media.Player.STARTED:
              b = 2;
              break;
            default:
              b = -1;
          }
      }
      
      return b;
  }

  /** Stops a started music. */
  public final boolean stop(byte bIndex)
  {
      boolean b = false;
      
      if(pMusic != null && 
          bIndex > -1 && 
          bIndex < pMusic.length &&
          pMusic[bIndex] != null && 
          pMusic[bIndex].getState() == javax.microedition.media.Player.STARTED)
      {
          try
          {
              pMusic[bIndex].stop();
              b = true;
          }
          catch (Exception e) 
          {
              b = false;
          }
      }
      return b;
  }
  
  /**
   * Closes every loaded player and nulls its slot. It does nothing before the first reset, while
   * the array is still null.
   */
  private void closeAll()
  {
      if (this.pMusic != null) 
      {
        for (int i = 0; i < this.pMusic.length; i++) 
        {
          if (this.pMusic[i] != null) 
          {
            this.pMusic[i].close();
            this.pMusic[i] = null;
          }
        }
      }
  }
}
