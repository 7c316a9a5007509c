package org.oblevel.media;

/**
 * Media launcher interface
 */
public interface MediaLauncher {

	/**
	 * Stop a media
	 * 
	 * @return Returns true if command is executed else false
	 */
	public boolean stopMedia() ;

	/**
	 * Start a media
	 * 
	 * @return Return true if command is executed else false
	 */
	public boolean startMedia() ;

	/**
	 * Mute function
	 * 
	 * @return Returns true if command is executed else false
	 */
	public boolean muteMedia() ;

	/**
	 * Action to activate/deactivate speaker
	 * 
	 * @param speaker
	 *            -1 : Returns current state of the speaker 0 : Disable the
	 *            speaker 1 : Enable the speaker
	 * @return -1 if error, else the current state of the speaker
	 */
	public int speakerMedia(int speaker) ;

	/**
	 * Send DTMF to the remote party
	 * 
	 * @param digit
	 *            Value of DTMF code
	 * @return Return true if event is send else false
	 */
	public boolean sendDTMF(char digit) ;
}
