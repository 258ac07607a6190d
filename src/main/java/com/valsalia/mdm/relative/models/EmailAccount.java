/*
 * Parcelable holder for an email account's incoming and outgoing server settings, kept in public
 * fields. Defaults are port 993 with IMAP for incoming, port 465 for outgoing, and SSL with PLAIN
 * authentication on both sides. Only the address and server settings travel through a parcel, in a
 * fixed order. A rebuilt copy therefore has setupStep, tag, alias and color reset to their initial
 * values.
 */
package com.valsalia.mdm.relative.models;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings({
	"PublicField",
	"serial"
})
public class EmailAccount implements Parcelable {
	public EmailAccount() {
	}

	// Creation = 0, Personalization = 1, Created = 2
	public int setupStep;

	public String tag;

	public String address;
	public String incomingUsername;
	public String incomingPassword;
	public String incomingHost;
	public int incomingPort = 993;
	public IncomingProtocol incomingProtocol = IncomingProtocol.IMAP;
	public SocketType incomingSecurity = SocketType.SSL;
	public Authentication incomingAuth = Authentication.PLAIN;

	public String outgoingUsername;
	public String outgoingPassword;
	public String outgoingHost;
	public int outgoingPort = 465;
	public SocketType outgoingSecurity = SocketType.SSL;
	public Authentication outgoingAuth = Authentication.PLAIN;

	public String alias ;
	public int color = 0xffff0000;
	// These three constants are the values listed for setupStep.
	public static final int ACCOUNT_CREATION = 0;
	public static final int ACCOUNT_PERSONALIZATION = 1;
	public static final int ACCOUNT_CREATED = 2;


	// Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
	// every later field. Fields not read here keep their initializers.
	public EmailAccount(Parcel in) {
		address = in.readString();
		incomingUsername = in.readString();
		incomingPassword = in.readString();
		incomingHost = in.readString();
		incomingPort = in.readInt();
		incomingProtocol = (IncomingProtocol) in.readSerializable();
		incomingSecurity = (SocketType) in.readSerializable();
		incomingAuth = (Authentication) in.readSerializable();
		outgoingUsername = in.readString();
		outgoingPassword = in.readString();
		outgoingHost = in.readString();
		outgoingPort = in.readInt();
		outgoingSecurity = (SocketType) in.readSerializable();
		outgoingAuth = (Authentication) in.readSerializable();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// Enums go through writeSerializable, so the matching reads must cast them back to the same
	// enum types.
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(address);
		dest.writeString(incomingUsername);
		dest.writeString(incomingPassword);
		dest.writeString(incomingHost);
		dest.writeInt(incomingPort);
		dest.writeSerializable(incomingProtocol);
		dest.writeSerializable(incomingSecurity);
		dest.writeSerializable(incomingAuth);
		dest.writeString(outgoingUsername);
		dest.writeString(outgoingPassword);
		dest.writeString(outgoingHost);
		dest.writeInt(outgoingPort);
		dest.writeSerializable(outgoingSecurity);
		dest.writeSerializable(outgoingAuth);

	}

	// Static CREATOR that Android uses to rebuild instances and arrays from a parcel.
	public static final Parcelable.Creator<EmailAccount> CREATOR = new Parcelable.Creator<EmailAccount>() {
		public EmailAccount createFromParcel(Parcel in) {
			return new EmailAccount(in);
		}

		public EmailAccount[] newArray(int size) {
			return new EmailAccount[size];
		}
	};

	public enum Authentication {
		LOGIN,
		PLAIN,
		MD5,
		NONE,
		OAUTH
	}

	public enum SocketType {
		PLAIN,
		SSL,
		STARTTLS;

		/**
		 * Matches constant names case-insensitively. For example, "starttls" gives STARTTLS, while
		 * null, "" or "TLS" fall back to PLAIN.
		 */
		public static SocketType parse(String socketTypeString) {
			SocketType socketType;

			if (SSL.name().equalsIgnoreCase(socketTypeString)) {
				socketType = SSL;
			} else if (STARTTLS.name().equalsIgnoreCase(socketTypeString)) {
				socketType = STARTTLS;
			} else {
				// Fall back to PLAIN for any other value
				socketType = PLAIN;
			}

			return socketType;
		}
	}

	public enum IncomingProtocol {
		IMAP,
		POP3;

		/**
		 * Also case-insensitive, but any other value, null included, throws
		 * IllegalArgumentException instead of falling back to a default.
		 */
		public static IncomingProtocol parse(String protocolString) {
			IncomingProtocol incomingProtocol;

			if (IMAP.name().equalsIgnoreCase(protocolString)) {
				incomingProtocol = IMAP;
			} else if (POP3.name().equalsIgnoreCase(protocolString)) {
				incomingProtocol = POP3;
			} else {
				throw new IllegalArgumentException("Invalid incoming protocol");
			}

			return incomingProtocol;
		}
	}
}
