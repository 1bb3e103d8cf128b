/*
 * Routes each inbound packet to one of three receive channels by its channel number and reports
 * that channel's ack state to the session's ack tracker. Buffers are fetched and released per
 * channel.
 */
package RenviLio;

class ReceiveManager {
   private ReceiveChannel[] ch = new ReceiveChannel[3];
   Session agent = null;

   public ReceiveManager(Session agent) {
      this.agent = agent;
      this.ch[0] = new ReceiveChannel(this);
      this.ch[1] = new ReceiveChannel(this);
      this.ch[2] = new ReceiveChannel(this);
   }

   public void receive(InboundPacket packet) {
      // A packet whose channel is outside 0 to 2 is dropped without any ack update.
      if (packet.getChannel() < 0 || packet.getChannel() >= this.ch.length) {
         return;
      }

      this.ch[packet.getChannel()].add(packet);
      // The tracker receives the channel's ackState as it stands after add has taken the packet.
      this.agent.getAckTracker().update(packet.getChannel(), false, this.ch[packet.getChannel()].ackState);
   }

   public ReceiveBuffer getChannelBuffer(int channel, boolean remove) {
      return this.ch[channel].getBuffer(remove);
   }

   // Smallest positive pending sequence over all channels, or 0 when none is pending.
   public long getMinPendingSequence() {
      long first = this.ch[0].pendingSequence;
      long second = this.ch[1].pendingSequence;
      long third = this.ch[2].pendingSequence;
      long min = Long.MAX_VALUE;
      if (first > 0L && first < min) {
         min = first;
      }

      if (second > 0L && second < min) {
         min = second;
      }

      if (third > 0L && third < min) {
         min = third;
      }

      // For example, pending values 0, 7 and 4 give 4, and all zeros give 0.
      return min == Long.MAX_VALUE? 0L : min;
   }

   public void acknowledge(int channel, ReceiveBuffer buffer) {
      this.ch[channel].release(buffer.sequence);
   }

   public void logMessage(String message) {
      this.agent.log("[Receive Manager] " + message);
   }
}
