/*
 * Carries one one-way transfer's computed receive timeout in milliseconds and its sent and
 * received byte counts, which are read back to print a status line.
 */
package baud;

class TransferStatistics {
	int timeout_millis;
	int nBytesSent;
	int nBytesReceived;

	TransferStatistics(int timeout_millis, int nBytesSent, int nBytesReceived) {
		this.timeout_millis = timeout_millis;
		this.nBytesSent = nBytesSent;
		this.nBytesReceived = nBytesReceived;
	}
	int getTimeout() {
		return timeout_millis;
	}
	int getBytesSent() {
		return nBytesSent;
	}
	/**
	 * This count is -1 when the read reached end of stream.
	 */
	int getBytesReceived() {
		return nBytesReceived;
	}
}
