import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * Each instance plays one soundId on its own thread. The static fields track the single current
 * player, and lock serialises starting it.
 */
public final class SoundPlayer implements Runnable, PlayerListener {

	/**
	 * Indexed by GameConfig.soundKinds values 0 to 2, in the same order as fileExtensions.
	 */
	private static final String[] mimeTypes =
	{
		"audio/midi",
		"audio/x-wav",
		"audio/mp3"
	};
	private static final String[] fileExtensions =
	{
		".mid",
		".wav",
		".mp3"
	};

	// midlet for vibration
	private static MIDlet midlet = null;

	// what we play
	// null means nothing is playing
	private static Player currentPlayer;


	// are we enabled?
	public static boolean soundEnabled = false;

	// vibration is enabled?
	private static boolean vibrationEnabled = false;

	// what is the master volume level?
	private static int volume = 90;

	// what sound is being played now?
	public static int currentSound = -1;

	// lock for starting playback
	protected static Object lock = new Object();

	private int soundId = -1;

	// is sound playing now?
	public static boolean playing = false;

        static Player clickPlayer;
	
	public SoundPlayer(int id)
	{
		soundId = id;
	}

	public static final void setMidlet(MIDlet midlet)
	{
		SoundPlayer.midlet = midlet;
	}


	// legacy

	public static final void vibrate(int a)
	{
        try {
			if (vibrationEnabled && midlet != null)
			{
				Display.getDisplay(midlet).vibrate(a);
			}
        } catch (Exception ex)
        {
        }
	} // end public static final void vibrate(int)


	// sound management

	// enable the sound
	public static final void setSoundEnabled(boolean sound)
	{
		SoundPlayer.soundEnabled = sound;

		if (!sound)
		{
			stopAll();
		}
	}


	// enable the vibration
	public static final void setVibrationEnabled(boolean vibrance)
	{
		SoundPlayer.vibrationEnabled = vibrance;
	}


	public static final Player createPlayer(int soundId)
	{
		// [legacy]
		// no sound
		if (GameConfig.soundKinds[soundId] == -1)
		{
			return null;
		}

		Player player = null;
		InputStream is = null;

		try
		{
			is = (new Object()).getClass().getResourceAsStream("/Res/" + GameConfig.soundNames[soundId] + fileExtensions[GameConfig.soundKinds[soundId]]);
			player = Manager.createPlayer(is, mimeTypes[GameConfig.soundKinds[soundId]]);
			player.realize();
            player.prefetch();
		}
            catch (Exception e)
        {
            if (player != null) player.close();
            try { is.close(); } catch (Exception e2) { }
            player = null;
        }

		// return resulting player
		return player;
	} // end public static final Player createPlayer(int id)


	/** Проигрывает звук в отдельном потоке; для типа 3 - системный тон.
	 *
	 * @param soundId id
	 */
	public static final void playSound(int soundId)
	{
		if (GameConfig.soundKinds[soundId] == 3)
		{
			playTone();
		}
		else
		{
			// Set before the thread starts. If stopAll clears it first, playSoundNow stops instead
			// of starting.
			playing = true;
			new Thread(new SoundPlayer(soundId)).start();
		}
	} // end public final void playSound(int soundId)

	
	private static void playTone()
	{
		try
		{
			stopPlayback();
			// Note 95 for 33 ms at volume 90.
			if (soundEnabled) Manager.playTone(95, 33, 90);
		}
		catch (Exception e)
		{
		}
	}

    public static final void prepareClick()
    {
        
        try
        {
            if (clickPlayer==null)  {
                // A null from createPlayer throws on the next line, leaving clickPlayer null so
                // playClick only logs.
                clickPlayer = createPlayer(2);
                clickPlayer.realize();
                clickPlayer.prefetch();
            }
        }
        catch (Exception e) {}
    }

    public static final void playClick() {
        try
        {
            clickPlayer.start();
        }
        catch (Exception e) {
            System.out.println("Exception");
        }
    }


	private void playSoundNow(int soundId)
	{
		// are we disabled?
		if (!soundEnabled)
		{
			return;
		}

		stopPlayback();

        currentPlayer = createPlayer(soundId);

		if (currentPlayer == null)
		{
			return;
		}

		// safe start!
		try
		{
			synchronized (lock)
			{
				// Volume 0 leaves the player's default level.
				if (volume != 0)
				{
					VolumeControl vc = (VolumeControl)currentPlayer.getControl("VolumeControl");
					if (vc != null) vc.setLevel(volume);
				}

				if (playing)
				{
					System.out.println("play()");
					currentSound = soundId;
					currentPlayer.addPlayerListener(this);
					currentPlayer.start();
				}
				else
				{
					stopPlayback();
				}
			} // end synchronized
		} // end try
		catch (Exception e)
		{
			// start failed, ensure we have no player
			try
			{
				currentPlayer.deallocate();
			} // end inner catch
			catch (Exception e2)
			{
			} // end catch

			// force a close
			try
			{
				currentPlayer.close();
			} // end inner catch
			catch (Exception e2)
			{
			} // end catch

			// reset player
			currentPlayer = null;
			currentSound = -1;
		} // end catch
	} // end private void playSoundNow(int soundId)


	public final void run()
	{
		try
		{
			// playSoundNow locks again. Java monitors are reentrant, so this does not deadlock.
			synchronized (lock) { playSoundNow(soundId); }
		}
        catch (Exception e)
        {
        } // end catch
	} // end public final void run()


	// stops the playback
	public static final void stopAll()
	{
		playing = false;
		stopPlayback();
	}


	// stops the playback
	public static final void stopPlayback()
	{
		// Nothing to release. Each step below has its own catch, so a failed stop still reaches
		// close.
		if (currentSound == -1 && currentPlayer == null)
		{
			return;
		}

		try
		{
			currentPlayer.stop();
		} // end inner catch
		catch (Exception e)
		{
		} // end catch

		try
		{
			currentPlayer.deallocate();
		} // end inner catch
		catch (Exception e)
		{
		} // end catch

		// force a close!
		try
		{
			currentPlayer.close();
		} // end inner catch
		catch (Exception e)
		{
		} // end catch

		currentPlayer = null;
		currentSound = -1;
	} // end public static final void stopPlayback()


	public final void playerUpdate(Player player, String event, Object data)
	{
		// Ignores end events from players already replaced by a newer sound.
		if (event == PlayerListener.END_OF_MEDIA && player == currentPlayer)
		{
			try
			{
				stopPlayback();
				currentSound = -1;
			}
            catch (Exception e)
            {
            } // end catch
		} // end if
	} // end public final void playerUpdate(Player player, String event, Object data)




} // end public final class SoundPlayer implements Runnable, PlayerListener
