package RenviLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ReceiveManagerTest {
	private static InboundPacket packet(int channel, long sequence) {
		return new InboundPacket(channel, sequence, new byte[] { (byte) sequence });
	}

	@Test
	void ordersPacketsPerChannelAndReleasesOnAcknowledge() {
		Session session = new Session();
		ReceiveManager manager = new ReceiveManager(session);
		manager.receive(packet(0, 2));
		manager.receive(packet(1, 1));
		manager.receive(packet(0, 3));
		manager.receive(packet(2, 1));
		manager.receive(packet(2, 4));
		manager.receive(packet(5, 1));

		// Channel 5 received sequence 1 yet has no ack entry; channel 2 records 1, and channel 0,
		// still missing 1, records 0.
		assertNull(session.getAckTracker().get(5, false));
		assertEquals(0L, session.getAckTracker().get(0, false));
		assertEquals(1L, session.getAckTracker().get(2, false));
		// Channel 0 waits for 1, channel 2 for 2, channel 1 for nothing.
		assertEquals(1L, manager.getMinPendingSequence());
		// Channel 0 holds 2 and 3 but delivers nothing until 1 arrives.
		assertNull(manager.getChannelBuffer(0, true));

		manager.receive(packet(0, 1));
		// Sequence 1 fills the gap, so channel 0 acknowledges up to 3, and the lowest pending wait
		// becomes channel 2's 2.
		assertEquals(3L, session.getAckTracker().get(0, false));
		assertEquals(2L, manager.getMinPendingSequence());
		for (long sequence = 1; sequence <= 3; sequence++) {
			ReceiveBuffer buffer = manager.getChannelBuffer(0, true);
			assertEquals(sequence, buffer.sequence);
			assertEquals((byte) sequence, buffer.data[0]);
		}
		assertNull(manager.getChannelBuffer(0, true));

		ReceiveBuffer first = manager.getChannelBuffer(1, false);
		// With false the buffer is only looked at, so the same one comes back twice; with true it
		// is removed.
		assertEquals(first, manager.getChannelBuffer(1, false));
		manager.acknowledge(1, manager.getChannelBuffer(1, true));
		// A repeat of sequence 1 after acknowledging is not delivered again.
		manager.receive(packet(1, 1));
		assertNull(manager.getChannelBuffer(1, true));

		manager.receive(packet(2, 2));
		manager.receive(packet(2, 3));
		// Once channel 2's gap is filled nothing is pending, and the minimum reports 0.
		assertEquals(0L, manager.getMinPendingSequence());
	}
}
