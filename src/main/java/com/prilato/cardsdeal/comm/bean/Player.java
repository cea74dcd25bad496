/*
 * A serializable, cloneable data holder for one player: a position index, a name, an address and
 * four integer values for point view, via, flag and active state. Instances can be built empty,
 * from position/name/address, or from all seven fields. clear() returns an instance to its empty
 * state so it can be reused, and clone() gives a shallow copy.
 */
package com.prilato.cardsdeal.comm.bean;

import java.io.Serializable;

public class Player implements Serializable, Cloneable {
	private int indexPosition;
	private String _name;
	private String _address;
	private int playerPointView;
	private int playVia;
	private int playFlag;
	private int playActive;

	public Player() {
	}

	/**
	 * Leaves playerPointView, playVia, playFlag and playActive at their default of 0.
	 */
	public Player(int indexPosition, String _name, String _address) {
		super();
		this.indexPosition = indexPosition;
		this._name = _name;
		this._address = _address;
	}

	/**
	 * Argument order differs from the three-argument constructor: address comes first and the
	 * index third, so swapping the two strings compiles but mixes name and address.
	 */
	public Player(String _address, String _name, int indexPosition, int playerPointView, int playVia, int playFlag, int playActive) {
		super();
		this._address = _address;
		this._name = _name;
		this.indexPosition = indexPosition;
		this.playerPointView = playerPointView;
		this.playVia = playVia;
		this.playFlag = playFlag;
		this.playActive = playActive;
	}

    /**
     * Gets the index position.
     *
     * @return the index position.
     */
	public int getIndexPosition() {
		return indexPosition;
	}

    /**
     * Sets the index position.
     *
     * @param indexPosition the index position.
     */
	public void setIndexPosition(int indexPosition) {
		this.indexPosition = indexPosition;
	}

    /**
     * Gets the player nickname.
     *
     * @return the name.
     */
	public String get_name() {
		return _name;
	}

    /**
     * Sets the player nickname.
     *
     * @param _name the name.
     */
	public void set_name(String _name) {
		this._name = _name;
	}

    /**
     * Gets the player address.
     *
     * @return the address.
     */
	public String get_address() {
		return _address;
	}

	public void set_address(String _address) {
		this._address = _address;
	}

	/**
	 * Clear player info and reuse.
	 */
	public void clear() {
		// Puts every field back to the value the no-argument constructor leaves: 0 for the ints,
		// null for the strings.
		indexPosition = 0;
		_name = null;
		_address = null;
		playerPointView = 0;
		playVia = 0;
		playFlag = 0;
		playActive = 0;
	}

	public int getPlayerPointView() {
		return playerPointView;
	}

	public void setPlayerPointView(int playerPointView) {
		this.playerPointView = playerPointView;
	}

    public int getPlayVia() {
        return playVia;
    }

    public void setPlayVia(int playVia) {
        this.playVia = playVia;
    }

    public int getPlayFlag() {
        return playFlag;
    }

    public void setPlayFlag(int playFlag) {
        this.playFlag = playFlag;
    }

    public int getPlayActive() {
        return playActive;
    }

    public void setPlayActive(int playActive) {
        this.playActive = playActive;
    }

	/**
	 * Clones this object.
	 */
	@Override
	public Object clone() {
		Player bean = null;

		try {
			// Object.clone copies each field as is, so the copy shares the same String objects,
			// which are immutable. Because the class implements Cloneable, this call does not
			// throw; the catch exists only for the checked exception.
			bean = (Player)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace(System.err);
		}

		return bean;
	}
}
