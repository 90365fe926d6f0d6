/*
 * The server's answer to a book intent. It echoes the intent's token and sequence and adds a
 * status and an uppercase reason code of up to 64 characters.
 */
package vellenix.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

import vellenix.content.ResearchBookInventory;
import vellenix.research.ServerResearchBook;

public record BookResultPacket(UUID token, long sequence, BookResultPacket.Status status, String reason) {
    public enum Status { PURCHASED, PURCHASE_REJECTED, NOTE_CREATED, NOTE_EXISTING, NOTE_REJECTED, AUTH_REJECTED, CLOSED }

    public BookResultPacket {
        if (token == null || sequence < 0 || status == null || reason == null || !reason.matches("[A-Z_]{0,64}")) {
            throw new IllegalArgumentException("Invalid book response");
        }
    }

    public void encode(final FriendlyByteBuf buffer) {
        buffer.m_130077_(token).m_130103_(sequence).m_130068_(status).m_130072_(reason, 64);
    }

    public static BookResultPacket decode(final FriendlyByteBuf buffer) {
        var result = new BookResultPacket(buffer.m_130259_(), buffer.m_130258_(),
                buffer.m_130066_(Status.class), buffer.m_130136_(64));
        if (buffer.isReadable()) throw new IllegalArgumentException("Trailing book response data");
        return result;
    }

    /** Maps a research book outcome to the result packet sent back to the client. */
    public static BookResultPacket from(UUID token, long sequence, ServerResearchBook.Outcome outcome) {
        // A denial becomes AUTH_REJECTED, with the denial reason's enum name as the reason.
        if (outcome instanceof ServerResearchBook.Denied denied) {
            return new BookResultPacket(token, sequence, Status.AUTH_REJECTED, denied.reason().name());
        }
        if (outcome instanceof ServerResearchBook.Purchase purchase) {
            // An accepted purchase gives PURCHASED and any other gives PURCHASE_REJECTED. The
            // reason is the rejection's name if present and empty if not.
            return new BookResultPacket(token, sequence, purchase.result().accepted() ? Status.PURCHASED : Status.PURCHASE_REJECTED,
                    purchase.result().rejection().map(Enum::name).orElse(""));
        }
        // Any outcome that is neither a denial nor a purchase is cast to a note result.
        ResearchBookInventory.Result note = ((ServerResearchBook.Note) outcome).result();
        var status = switch (note.status()) {
            case CREATED -> Status.NOTE_CREATED;
            case EXISTING -> Status.NOTE_EXISTING;
            // Only CREATED and EXISTING have their own statuses; every other note status maps to
            // NOTE_REJECTED. The reason is the note status name, so EXISTING gives NOTE_EXISTING
            // with reason EXISTING.
            default -> Status.NOTE_REJECTED;
        };
        return new BookResultPacket(token, sequence, status, note.status().name());
    }
}
