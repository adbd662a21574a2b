/*
 * Defines a chat wire message on the protobuf runtime, together with its nested key/value pair
 * message and two enums. The message carries five required fields (version, command, sender, user
 * id, session bytes), four optional fields and a repeated list of byte pairs. Incoming bytes go
 * through the static parseFrom methods to PARSER, whose private constructor reads tags in a loop,
 * sets a presence bit for each field it sees and keeps anything unrecognised as unknown fields.
 * Outgoing messages are assembled in a Builder, checked for required fields in build(), and
 * written by writeTo in ascending field order. The static initializer at the bottom fills the
 * descriptor fields that every getDescriptor and accessor-table method reads.
 */
package com.welvaren.sdk.ocs;

public final class ChatProto {
  private ChatProto() {}
  /**
   * Adds nothing to the given registry because the body is empty, so calling it has no effect on
   * parsing.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  /**
   * Fields of this class are assigned only by initFields, by the parsing constructor and by
   * Builder.buildPartial. Presence of each singular field is tracked in bitField0_ rather than by
   * comparing against defaults, so a field explicitly set to its default value still counts as
   * present.
   */
  public static final class Chat extends
      com.google.protobuf.GeneratedMessage
      implements ChatOrBuilder {
    // Use Chat.newBuilder() to construct.
    private Chat(Builder builder) {
      super(builder);
      // Only unknown fields are taken here; buildPartial copies the declared field values and
      // presence bits into the new object right after this constructor returns.
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used by the static initializer to create the default instance without a builder; its fields
     * stay unset until initFields runs there.
     */
    private Chat(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }
    
    /**
     * Shared empty message returned by getDefaultInstance; Builder.mergeFrom compares against it
     * by identity to skip the merge entirely.
     */
    private static final Chat defaultInstance;
    public static Chat getDefaultInstance() {
      return defaultInstance;
    }
    
    public Chat getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    /**
     * Holds fields the parser did not recognise, including enum numbers outside CmdType or
     * MsgSender, so writeTo puts them back on the wire unchanged.
     */
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @Override
    public final com.google.protobuf.UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }
    private Chat(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Defaults are set first so that any field absent from the input reads back as its default,
      // for example cmd stays MESSAGE_ASK and session_id stays EMPTY.
      initFields();
      // Local flag word separate from bitField0_: bit 0x200 records whether kvPair_ has been
      // replaced by a private ArrayList, since initFields leaves it as the shared immutable empty
      // list that must not be appended to.
      int mutable_bitField0_ = 0;
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at the end of input, which ends the loop; any other tag is the field
          // number shifted left three bits ORed with the wire type.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tags not listed, including a known field number arriving with an unexpected wire
            // type (field 1 as tag 10, say), are kept as unknown fields; parseUnknownField returns
            // false on an end-group tag, which also stops the loop. Placing default before the
            // numbered cases does not change matching.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag 8 is field 1 with wire type 0 (1 << 3 | 0). When a singular field appears more
            // than once, each occurrence overwrites the previous one, so the last value wins.
            case 8: {
              bitField0_ |= 0x00000001;
              // Unsigned 32-bit values above 2147483647 are held here as negative ints, since Java
              // has no unsigned int.
              ver_ = input.readUInt32();
              break;
            }
            case 16: {
              // An enum number with no CmdType constant (9, for instance) is not dropped: it goes
              // into unknown fields under field 2 and the cmd bit stays clear, so hasCmd() is
              // false and the message fails isInitialized().
              int rawValue = input.readEnum();
              CmdType value = CmdType.valueOf(rawValue);
              if (value == null) {
                unknownFields.mergeVarintField(2, rawValue);
              } else {
                bitField0_ |= 0x00000002;
                cmd_ = value;
              }
              break;
            }
            case 24: {
              int rawValue = input.readEnum();
              MsgSender value = MsgSender.valueOf(rawValue);
              if (value == null) {
                unknownFields.mergeVarintField(3, rawValue);
              } else {
                bitField0_ |= 0x00000004;
                sender_ = value;
              }
              break;
            }
            case 32: {
              bitField0_ |= 0x00000008;
              userId_ = input.readUInt32();
              break;
            }
            // Tag 42 is field 5 with wire type 2 (5 << 3 | 2), a length-prefixed byte string.
            case 42: {
              bitField0_ |= 0x00000010;
              sessionId_ = input.readBytes();
              break;
            }
            case 48: {
              bitField0_ |= 0x00000020;
              msgId_ = input.readUInt32();
              break;
            }
            case 56: {
              bitField0_ |= 0x00000040;
              timestamp_ = input.readUInt32();
              break;
            }
            case 64: {
              bitField0_ |= 0x00000080;
              contentType_ = input.readUInt32();
              break;
            }
            case 74: {
              bitField0_ |= 0x00000100;
              content_ = input.readBytes();
              break;
            }
            // Tag 82 is field 10 with wire type 2: each occurrence is one length-prefixed
            // Parameter, appended in arrival order. The list is allocated on the first occurrence
            // only, guarded by the local flag.
            case 82: {
              if (!((mutable_bitField0_ & 0x00000200) == 0x00000200)) {
                kvPair_ = new java.util.ArrayList<Parameter>();
                mutable_bitField0_ |= 0x00000200;
              }
              // Only the partial parse runs for the nested bytes, so a pair lacking key or val is
              // accepted at this point and is caught later by the outer isInitialized check.
              kvPair_.add(input.readMessage(Parameter.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaching the partly filled object lets Builder.mergeFrom keep the fields read before
        // the failure. The finally block still runs before the exception propagates, so the
        // partial message already has its unknown fields and a read-only list.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Other I/O failures are converted to the protobuf exception type with the same partial
        // message attached, so parsing callers deal with a single exception type.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Wraps the list read-only only if it was allocated; otherwise kvPair_ is still the
        // immutable empty list from initFields.
        if (((mutable_bitField0_ & 0x00000200) == 0x00000200)) {
          kvPair_ = java.util.Collections.unmodifiableList(kvPair_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Returns the descriptor set by the outer class's static initializer; reading that static
     * field triggers the initializer if it has not yet run.
     */
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return ChatProto.internal_static_ocs_Chat_descriptor;
    }
    
    /**
     * Binds the accessor names listed in the outer static block to this class and its Builder on
     * first use; descriptor-driven access such as getField goes through this table.
     */
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return ChatProto.internal_static_ocs_Chat_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              Chat.class, Builder.class);
    }
    
    /**
     * parsePartialFrom does not check required fields; AbstractParser's parseFrom variants call it
     * and then reject a result whose isInitialized() is false.
     */
    public static com.google.protobuf.Parser<Chat> PARSER =
        new com.google.protobuf.AbstractParser<Chat>() {
      public Chat parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new Chat(input, extensionRegistry);
      }
    };
    
    @Override
    public com.google.protobuf.Parser<Chat> getParserForType() {
      return PARSER;
    }
    
    /**
     * The first constructor argument is the constant's position in the descriptor's value list,
     * the second its wire number; for all eight constants here the two are equal.
     */
    public enum CmdType
        implements com.google.protobuf.ProtocolMessageEnum {
      MESSAGE_ASK(0, 0),
      MESSAGE_ANS(1, 1),
      MESSAGE_ACK(2, 2),
      HEART_BEAT_REQ(3, 3),
      HEART_BEAT_RES(4, 4),
      HANDSHAKE_REQ(5, 5),
      HANDSHAKE_ACK(6, 6),
      HANDSHAKE_NAK(7, 7),
      ;
      
      public static final int MESSAGE_ASK_VALUE = 0;
      public static final int MESSAGE_ANS_VALUE = 1;
      public static final int MESSAGE_ACK_VALUE = 2;
      public static final int HEART_BEAT_REQ_VALUE = 3;
      public static final int HEART_BEAT_RES_VALUE = 4;
      public static final int HANDSHAKE_REQ_VALUE = 5;
      public static final int HANDSHAKE_ACK_VALUE = 6;
      public static final int HANDSHAKE_NAK_VALUE = 7;
      
      
      public final int getNumber() { return value; }
      
      /**
       * Returns null for any number outside 0..7, which the parsing constructor treats as an
       * unrecognised value kept in unknown fields rather than as an error.
       */
      public static CmdType valueOf(int value) {
        switch (value) {
          case 0: return MESSAGE_ASK;
          case 1: return MESSAGE_ANS;
          case 2: return MESSAGE_ACK;
          case 3: return HEART_BEAT_REQ;
          case 4: return HEART_BEAT_RES;
          case 5: return HANDSHAKE_REQ;
          case 6: return HANDSHAKE_ACK;
          case 7: return HANDSHAKE_NAK;
          default: return null;
        }
      }
      
      public static com.google.protobuf.Internal.EnumLiteMap<CmdType>
          internalGetValueMap() {
        return internalValueMap;
      }
      /**
       * Number-to-constant lookup handed to the runtime; it shares valueOf's null result for
       * unknown numbers.
       */
      private static com.google.protobuf.Internal.EnumLiteMap<CmdType>
          internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<CmdType>() {
              public CmdType findValueByNumber(int number) {
                return CmdType.valueOf(number);
              }
            };
      
      /**
       * Looks up by position (index), not by wire number.
       */
      public final com.google.protobuf.Descriptors.EnumValueDescriptor
          getValueDescriptor() {
        return getDescriptor().getValues().get(index);
      }
      public final com.google.protobuf.Descriptors.EnumDescriptor
          getDescriptorForType() {
        return getDescriptor();
      }
      /**
       * Found by position as the first enum type declared inside the Chat descriptor; MsgSender
       * uses position 1.
       */
      public static final com.google.protobuf.Descriptors.EnumDescriptor
          getDescriptor() {
        return Chat.getDescriptor().getEnumTypes().get(0);
      }
      
      /**
       * Cached values(), indexed by descriptor position; correct only while the constant order
       * matches the descriptor's value order.
       */
      private static final CmdType[] VALUES = values();
      
      public static CmdType valueOf(
          com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
        // Identity comparison: a value descriptor from any other enum type, even one with matching
        // names, is rejected with IllegalArgumentException.
        if (desc.getType() != getDescriptor()) {
          throw new java.lang.IllegalArgumentException(
            "EnumValueDescriptor is not for this type.");
        }
        return VALUES[desc.getIndex()];
      }
      
      private final int index;
      private final int value;
      
      private CmdType(int index, int value) {
        this.index = index;
        this.value = value;
      }
    }
    
    /**
     * Two constants with wire numbers 0 and 1; any other number gives null from valueOf(int) and,
     * when parsing, ends up in unknown fields under field 3.
     */
    public enum MsgSender
        implements com.google.protobuf.ProtocolMessageEnum {
      SERVER(0, 0),
      CLIENT(1, 1),
      ;
      
      public static final int SERVER_VALUE = 0;
      public static final int CLIENT_VALUE = 1;
      
      
      public final int getNumber() { return value; }
      
      public static MsgSender valueOf(int value) {
        switch (value) {
          case 0: return SERVER;
          case 1: return CLIENT;
          default: return null;
        }
      }
      
      public static com.google.protobuf.Internal.EnumLiteMap<MsgSender>
          internalGetValueMap() {
        return internalValueMap;
      }
      private static com.google.protobuf.Internal.EnumLiteMap<MsgSender>
          internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<MsgSender>() {
              public MsgSender findValueByNumber(int number) {
                return MsgSender.valueOf(number);
              }
            };
      
      public final com.google.protobuf.Descriptors.EnumValueDescriptor
          getValueDescriptor() {
        return getDescriptor().getValues().get(index);
      }
      public final com.google.protobuf.Descriptors.EnumDescriptor
          getDescriptorForType() {
        return getDescriptor();
      }
      public static final com.google.protobuf.Descriptors.EnumDescriptor
          getDescriptor() {
        return Chat.getDescriptor().getEnumTypes().get(1);
      }
      
      private static final MsgSender[] VALUES = values();
      
      public static MsgSender valueOf(
          com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
        if (desc.getType() != getDescriptor()) {
          throw new java.lang.IllegalArgumentException(
            "EnumValueDescriptor is not for this type.");
        }
        return VALUES[desc.getIndex()];
      }
      
      private final int index;
      private final int value;
      
      private MsgSender(int index, int value) {
        this.index = index;
        this.value = value;
      }
    }
    
    /**
     * Read-side view implemented by both Parameter and Parameter.Builder, so code that only reads
     * key and val can accept either.
     */
    public interface ParameterOrBuilder
        extends com.google.protobuf.MessageOrBuilder {
      
      // required bytes key = 1;
      boolean hasKey();
      com.google.protobuf.ByteString getKey();
      
      // required bytes val = 2;
      boolean hasVal();
      com.google.protobuf.ByteString getVal();
    }
    
    /**
     * Nested message holding one key and one value, both byte strings and both checked by
     * isInitialized; Chat keeps a list of these in kv_pair.
     */
    public static final class Parameter extends
        com.google.protobuf.GeneratedMessage
        implements ParameterOrBuilder {
      // Use Parameter.newBuilder() to construct.
      private Parameter(Builder builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
      }
      private Parameter(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }
      
      private static final Parameter defaultInstance;
      public static Parameter getDefaultInstance() {
        return defaultInstance;
      }
      
      public Parameter getDefaultInstanceForType() {
        return defaultInstance;
      }
      
      private final com.google.protobuf.UnknownFieldSet unknownFields;
      @Override
      public final com.google.protobuf.UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
      }
      /**
       * Same loop shape as Chat's: tag 10 is field 1 and tag 18 is field 2 (2 << 3 | 2), both
       * length-delimited; anything else becomes an unknown field. There is no list here, so no
       * local ownership flag is needed.
       */
      private Parameter(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        initFields();
        com.google.protobuf.UnknownFieldSet.Builder unknownFields =
            com.google.protobuf.UnknownFieldSet.newBuilder();
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                if (!parseUnknownField(input, unknownFields,
                                       extensionRegistry, tag)) {
                  done = true;
                }
                break;
              }
              case 10: {
                bitField0_ |= 0x00000001;
                key_ = input.readBytes();
                break;
              }
              case 18: {
                bitField0_ |= 0x00000002;
                val_ = input.readBytes();
                break;
              }
            }
          }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
          throw new com.google.protobuf.InvalidProtocolBufferException(
              e.getMessage()).setUnfinishedMessage(this);
        } finally {
          this.unknownFields = unknownFields.build();
          makeExtensionsImmutable();
        }
      }
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return ChatProto.internal_static_ocs_Chat_Parameter_descriptor;
      }
      
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return ChatProto.internal_static_ocs_Chat_Parameter_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                Parameter.class, Builder.class);
      }
      
      public static com.google.protobuf.Parser<Parameter> PARSER =
          new com.google.protobuf.AbstractParser<Parameter>() {
        public Parameter parsePartialFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
          return new Parameter(input, extensionRegistry);
        }
      };
      
      @Override
      public com.google.protobuf.Parser<Parameter> getParserForType() {
        return PARSER;
      }
      
      /**
       * Presence bits, 0x1 for key and 0x2 for val. An EMPTY value with its bit set is present and
       * gets written; with the bit clear it is absent and writeTo omits it.
       */
      private int bitField0_;
      // required bytes key = 1;
      public static final int KEY_FIELD_NUMBER = 1;
      private com.google.protobuf.ByteString key_;
      public boolean hasKey() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public com.google.protobuf.ByteString getKey() {
        return key_;
      }
      
      // required bytes val = 2;
      public static final int VAL_FIELD_NUMBER = 2;
      private com.google.protobuf.ByteString val_;
      public boolean hasVal() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public com.google.protobuf.ByteString getVal() {
        return val_;
      }
      
      private void initFields() {
        key_ = com.google.protobuf.ByteString.EMPTY;
        val_ = com.google.protobuf.ByteString.EMPTY;
      }
      /**
       * Tri-state cache: -1 not yet computed, 0 missing a required field, 1 complete. Caching
       * holds because the fields are not reassigned after the message is built or parsed.
       */
      private byte memoizedIsInitialized = -1;
      public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) return isInitialized == 1;
        
        if (!hasKey()) {
          memoizedIsInitialized = 0;
          return false;
        }
        if (!hasVal()) {
          memoizedIsInitialized = 0;
          return false;
        }
        memoizedIsInitialized = 1;
        return true;
      }
      
      /**
       * The size call fills the size cache first; bytes then go out in field-number order,
       * followed by any unknown fields kept from parsing.
       */
      public void writeTo(com.google.protobuf.CodedOutputStream output)
                          throws java.io.IOException {
        getSerializedSize();
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          output.writeBytes(1, key_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          output.writeBytes(2, val_);
        }
        getUnknownFields().writeTo(output);
      }
      
      private int memoizedSerializedSize = -1;
      /**
       * Example: a 3-byte key and an empty val give (1 tag + 1 length + 3) + (1 tag + 1 length +
       * 0) = 7 bytes, plus any unknown-field bytes. The result is cached in
       * memoizedSerializedSize, where -1 means not yet computed.
       */
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;
      
        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(1, key_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(2, val_);
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSerializedSize = size;
        return size;
      }
      
      private static final long serialVersionUID = 0L;
      @Override
      protected java.lang.Object writeReplace()
          throws java.io.ObjectStreamException {
        return super.writeReplace();
      }
      
      /**
       * Every parseFrom overload delegates to PARSER and so throws InvalidProtocolBufferException
       * when key or val is missing.
       */
      public static Parameter parseFrom(
          com.google.protobuf.ByteString data)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static Parameter parseFrom(
          com.google.protobuf.ByteString data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static Parameter parseFrom(byte[] data)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static Parameter parseFrom(
          byte[] data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static Parameter parseFrom(java.io.InputStream input)
          throws java.io.IOException {
        return PARSER.parseFrom(input);
      }
      public static Parameter parseFrom(
          java.io.InputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return PARSER.parseFrom(input, extensionRegistry);
      }
      /**
       * Reads a varint length prefix and then that many bytes, so several messages can follow each
       * other in one stream; returns null when the stream is already at its end.
       */
      public static Parameter parseDelimitedFrom(java.io.InputStream input)
          throws java.io.IOException {
        return PARSER.parseDelimitedFrom(input);
      }
      public static Parameter parseDelimitedFrom(
          java.io.InputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return PARSER.parseDelimitedFrom(input, extensionRegistry);
      }
      public static Parameter parseFrom(
          com.google.protobuf.CodedInputStream input)
          throws java.io.IOException {
        return PARSER.parseFrom(input);
      }
      public static Parameter parseFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return PARSER.parseFrom(input, extensionRegistry);
      }
      
      public static Builder newBuilder() { return Builder.create(); }
      public Builder newBuilderForType() { return newBuilder(); }
      /**
       * Starts from an empty builder and merges the prototype, so only fields whose presence bit
       * is set are carried over, together with unknown fields.
       */
      public static Builder newBuilder(Parameter prototype) {
        return newBuilder().mergeFrom(prototype);
      }
      public Builder toBuilder() { return newBuilder(this); }
      
      @Override
      protected Builder newBuilderForType(
          com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
      }
      /**
       * Mutable counterpart with its own key_, val_ and presence bits; buildPartial copies them
       * into a new Parameter, so setter calls made afterwards do not reach messages already built.
       */
      public static final class Builder extends
          com.google.protobuf.GeneratedMessage.Builder<Builder>
         implements ParameterOrBuilder {
        public static final com.google.protobuf.Descriptors.Descriptor
            getDescriptor() {
          return ChatProto.internal_static_ocs_Chat_Parameter_descriptor;
        }
        
        protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
            internalGetFieldAccessorTable() {
          return ChatProto.internal_static_ocs_Chat_Parameter_fieldAccessorTable
              .ensureFieldAccessorsInitialized(
                  Parameter.class, Builder.class);
        }
        
        // Construct using ChatProto.Chat.Parameter.newBuilder()
        private Builder() {
          super();
          maybeForceBuilderInitialization();
        }
        
        private Builder(
            com.google.protobuf.GeneratedMessage.BuilderParent parent) {
          super(parent);
          maybeForceBuilderInitialization();
        }
        /**
         * Both branches are empty because Parameter has no nested message fields to pre-create.
         */
        private void maybeForceBuilderInitialization() {
          if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          }
        }
        private static Builder create() {
          return new Builder();
        }
        
        /**
         * After super.clear(), resets both fields to EMPTY and clears their presence bits, leaving
         * the builder equivalent to a fresh one.
         */
        public Builder clear() {
          super.clear();
          key_ = com.google.protobuf.ByteString.EMPTY;
          bitField0_ = (bitField0_ & ~0x00000001);
          val_ = com.google.protobuf.ByteString.EMPTY;
          bitField0_ = (bitField0_ & ~0x00000002);
          return this;
        }
        
        /**
         * Round-trips through buildPartial so the copy gets the same present and unknown fields
         * without the required-field check that build() would apply.
         */
        public Builder clone() {
          return create().mergeFrom(buildPartial());
        }
        
        public com.google.protobuf.Descriptors.Descriptor
            getDescriptorForType() {
          return ChatProto.internal_static_ocs_Chat_Parameter_descriptor;
        }
        
        public Parameter getDefaultInstanceForType() {
          return Parameter.getDefaultInstance();
        }
        
        /**
         * Throws the runtime's uninitialized-message exception if key or val was never set;
         * buildPartial returns an incomplete message without that check.
         */
        public Parameter build() {
          Parameter result = buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
          }
          return result;
        }
        
        /**
         * Values are copied unconditionally but presence bits only where set, so an unset field
         * carries its default and reads as absent in the result.
         */
        public Parameter buildPartial() {
          Parameter result = new Parameter(this);
          int from_bitField0_ = bitField0_;
          int to_bitField0_ = 0;
          if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
            to_bitField0_ |= 0x00000001;
          }
          result.key_ = key_;
          if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
            to_bitField0_ |= 0x00000002;
          }
          result.val_ = val_;
          result.bitField0_ = to_bitField0_;
          onBuilt();
          return result;
        }
        
        /**
         * Typed merge when other is a Parameter; any other Message goes through the superclass's
         * descriptor-driven merge.
         */
        public Builder mergeFrom(com.google.protobuf.Message other) {
          if (other instanceof Parameter) {
            return mergeFrom((Parameter)other);
          } else {
            super.mergeFrom(other);
            return this;
          }
        }
        
        /**
         * Each field present in other overwrites this builder's value and absent fields leave it
         * unchanged. The default instance has no present fields, so returning at once for it
         * changes nothing.
         */
        public Builder mergeFrom(Parameter other) {
          if (other == Parameter.getDefaultInstance()) return this;
          if (other.hasKey()) {
            setKey(other.getKey());
          }
          if (other.hasVal()) {
            setVal(other.getVal());
          }
          this.mergeUnknownFields(other.getUnknownFields());
          return this;
        }
        
        /**
         * Not memoized, unlike the message version, because setters can change the answer at any
         * time.
         */
        public final boolean isInitialized() {
          if (!hasKey()) {
            
            return false;
          }
          if (!hasVal()) {
            
            return false;
          }
          return true;
        }
        
        /**
         * If parsing fails partway, the finally block still merges whatever was read, taken from
         * the exception's unfinished message, before the exception propagates; this builder can
         * therefore end up partly updated.
         */
        public Builder mergeFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
          Parameter parsedMessage = null;
          try {
            parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            parsedMessage = (Parameter) e.getUnfinishedMessage();
            throw e;
          } finally {
            if (parsedMessage != null) {
              mergeFrom(parsedMessage);
            }
          }
          return this;
        }
        private int bitField0_;
        
        // required bytes key = 1;
        private com.google.protobuf.ByteString key_ = com.google.protobuf.ByteString.EMPTY;
        public boolean hasKey() {
          return ((bitField0_ & 0x00000001) == 0x00000001);
        }
        public com.google.protobuf.ByteString getKey() {
          return key_;
        }
        /**
         * Rejects null with NullPointerException before touching any state; an empty ByteString is
         * accepted and marks key present.
         */
        public Builder setKey(com.google.protobuf.ByteString value) {
          if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
          key_ = value;
          onChanged();
          return this;
        }
        /**
         * Clears the presence bit and restores the default instance's key, which initFields sets
         * to EMPTY.
         */
        public Builder clearKey() {
          bitField0_ = (bitField0_ & ~0x00000001);
          key_ = getDefaultInstance().getKey();
          onChanged();
          return this;
        }
        
        // required bytes val = 2;
        private com.google.protobuf.ByteString val_ = com.google.protobuf.ByteString.EMPTY;
        public boolean hasVal() {
          return ((bitField0_ & 0x00000002) == 0x00000002);
        }
        public com.google.protobuf.ByteString getVal() {
          return val_;
        }
        public Builder setVal(com.google.protobuf.ByteString value) {
          if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
          val_ = value;
          onChanged();
          return this;
        }
        public Builder clearVal() {
          bitField0_ = (bitField0_ & ~0x00000002);
          val_ = getDefaultInstance().getVal();
          onChanged();
          return this;
        }
      }
      
      static {
        // Created with the no-init constructor and then given defaults inside the class
        // initializer, so getDefaultInstance does not return null once the class has been
        // initialised.
        defaultInstance = new Parameter(true);
        defaultInstance.initFields();
      }
    }
    
    /**
     * One presence bit per singular field in field-number order: 0x1 ver, 0x2 cmd, 0x4 sender, 0x8
     * user_id, 0x10 session_id, 0x20 msg_id, 0x40 timestamp, 0x80 content_type, 0x100 content. The
     * repeated kv_pair has no bit in the message; it counts as present when non-empty.
     */
    private int bitField0_;
    // required uint32 ver = 1;
    public static final int VER_FIELD_NUMBER = 1;
    private int ver_;
    public boolean hasVer() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public int getVer() {
      return ver_;
    }
    
    // required .ocs.Chat.CmdType cmd = 2 [default = MESSAGE_ASK];
    public static final int CMD_FIELD_NUMBER = 2;
    /**
     * hasCmd separates an explicit MESSAGE_ASK from an unset field, since both leave cmd_ equal to
     * MESSAGE_ASK.
     */
    private CmdType cmd_;
    public boolean hasCmd() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public CmdType getCmd() {
      return cmd_;
    }
    
    // required .ocs.Chat.MsgSender sender = 3 [default = SERVER];
    public static final int SENDER_FIELD_NUMBER = 3;
    private MsgSender sender_;
    public boolean hasSender() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public MsgSender getSender() {
      return sender_;
    }
    
    // required uint32 user_id = 4;
    public static final int USER_ID_FIELD_NUMBER = 4;
    private int userId_;
    public boolean hasUserId() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public int getUserId() {
      return userId_;
    }
    
    // required bytes session_id = 5;
    public static final int SESSION_ID_FIELD_NUMBER = 5;
    private com.google.protobuf.ByteString sessionId_;
    public boolean hasSessionId() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public com.google.protobuf.ByteString getSessionId() {
      return sessionId_;
    }
    
    // optional uint32 msg_id = 6;
    public static final int MSG_ID_FIELD_NUMBER = 6;
    private int msgId_;
    public boolean hasMsgId() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public int getMsgId() {
      return msgId_;
    }
    
    // optional uint32 timestamp = 7;
    public static final int TIMESTAMP_FIELD_NUMBER = 7;
    private int timestamp_;
    public boolean hasTimestamp() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public int getTimestamp() {
      return timestamp_;
    }
    
    // optional uint32 content_type = 8;
    public static final int CONTENT_TYPE_FIELD_NUMBER = 8;
    private int contentType_;
    public boolean hasContentType() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public int getContentType() {
      return contentType_;
    }
    
    // optional bytes content = 9;
    public static final int CONTENT_FIELD_NUMBER = 9;
    private com.google.protobuf.ByteString content_;
    public boolean hasContent() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    public com.google.protobuf.ByteString getContent() {
      return content_;
    }
    
    // repeated .ocs.Chat.Parameter kv_pair = 10;
    public static final int KV_PAIR_FIELD_NUMBER = 10;
    /**
     * The list getters return this field itself rather than a copy; when no pairs were read or set
     * it is an empty list, not null.
     */
    private java.util.List<Parameter> kvPair_;
    public java.util.List<Parameter> getKvPairList() {
      return kvPair_;
    }
    public java.util.List<? extends ParameterOrBuilder> 
        getKvPairOrBuilderList() {
      return kvPair_;
    }
    public int getKvPairCount() {
      return kvPair_.size();
    }
    public Parameter getKvPair(int index) {
      return kvPair_.get(index);
    }
    public ParameterOrBuilder getKvPairOrBuilder(
        int index) {
      return kvPair_.get(index);
    }
    
    /**
     * Defaults shared by the parser and the default instance: zero for numbers, EMPTY for bytes,
     * the first constant of each enum, and an immutable empty list.
     */
    private void initFields() {
      ver_ = 0;
      cmd_ = CmdType.MESSAGE_ASK;
      sender_ = MsgSender.SERVER;
      userId_ = 0;
      sessionId_ = com.google.protobuf.ByteString.EMPTY;
      msgId_ = 0;
      timestamp_ = 0;
      contentType_ = 0;
      content_ = com.google.protobuf.ByteString.EMPTY;
      kvPair_ = java.util.Collections.emptyList();
    }
    private byte memoizedIsInitialized = -1;
    /**
     * Requires ver, cmd, sender, user_id and session_id to be present and every kv_pair entry to
     * have key and val; the optional fields are never checked. A message with all five set but one
     * pair lacking val returns false and caches 0.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      if (!hasVer()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasCmd()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasSender()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasUserId()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasSessionId()) {
        memoizedIsInitialized = 0;
        return false;
      }
      for (int i = 0; i < getKvPairCount(); i++) {
        if (!getKvPair(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    /**
     * getSerializedSize runs first so this message's size and each nested Parameter's size are
     * cached before writeMessage needs them for length prefixes. Fields go out in ascending
     * number, kv_pair entries in list order, then unknown fields.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeUInt32(1, ver_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeEnum(2, cmd_.getNumber());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeEnum(3, sender_.getNumber());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeUInt32(4, userId_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeBytes(5, sessionId_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeUInt32(6, msgId_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeUInt32(7, timestamp_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeUInt32(8, contentType_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeBytes(9, content_);
      }
      // Each pair is written as its own field-10 entry, so an empty list adds no bytes.
      for (int i = 0; i < kvPair_.size(); i++) {
        output.writeMessage(10, kvPair_.get(i));
      }
      getUnknownFields().writeTo(output);
    }
    
    private int memoizedSerializedSize = -1;
    /**
     * Example: ver=1, cmd=MESSAGE_ANS, sender=CLIENT, user_id=300 and a 4-byte session_id with
     * nothing else give 2 + 2 + 2 + 3 + 6 = 15 bytes; each field has a one-byte tag, 300 needs a
     * two-byte varint, and the session takes tag, length and 4 data bytes.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(1, ver_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(2, cmd_.getNumber());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(3, sender_.getNumber());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(4, userId_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(5, sessionId_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(6, msgId_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(7, timestamp_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(8, contentType_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(9, content_);
      }
      // Each pair costs a tag byte, a varint length and the pair's own size, which is computed and
      // cached on that Parameter.
      for (int i = 0; i < kvPair_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(10, kvPair_.get(i));
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    @Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * These overloads reject input lacking any required field, including key or val inside a
     * kv_pair entry, by throwing InvalidProtocolBufferException.
     */
    public static Chat parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Chat parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static Chat parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Chat parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static Chat parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static Chat parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Length-prefixed variant for streams carrying several messages; returns null when the stream
     * is already exhausted.
     */
    public static Chat parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static Chat parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static Chat parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static Chat parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies only the prototype's present fields, its kv_pair entries and its unknown fields into
     * a fresh builder.
     */
    public static Builder newBuilder(Chat prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    @Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Keeps kv_pair in one of two modes: a plain list in kvPair_ while kvPairBuilder_ is null, or
     * a RepeatedFieldBuilder once nested builders are requested. Every list method checks
     * kvPairBuilder_ to pick the mode. Bit 0x200 of this builder's bitField0_ means the plain list
     * is a private ArrayList this builder may change in place.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements ChatOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return ChatProto.internal_static_ocs_Chat_descriptor;
      }
      
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return ChatProto.internal_static_ocs_Chat_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                Chat.class, Builder.class);
      }
      
      // Construct using ChatProto.Chat.newBuilder()
      private Builder() {
        super();
        maybeForceBuilderInitialization();
      }
      
      private Builder(
          com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the runtime's alwaysUseFieldBuilders flag is set, switches kv_pair to field-builder
       * mode at construction; otherwise the plain list stays until a nested builder is asked for.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getKvPairFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Every field returns to the default that initFields uses and loses its presence bit; in
       * field-builder mode the nested builder is emptied but kept.
       */
      public Builder clear() {
        super.clear();
        ver_ = 0;
        bitField0_ = (bitField0_ & ~0x00000001);
        cmd_ = CmdType.MESSAGE_ASK;
        bitField0_ = (bitField0_ & ~0x00000002);
        sender_ = MsgSender.SERVER;
        bitField0_ = (bitField0_ & ~0x00000004);
        userId_ = 0;
        bitField0_ = (bitField0_ & ~0x00000008);
        sessionId_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000010);
        msgId_ = 0;
        bitField0_ = (bitField0_ & ~0x00000020);
        timestamp_ = 0;
        bitField0_ = (bitField0_ & ~0x00000040);
        contentType_ = 0;
        bitField0_ = (bitField0_ & ~0x00000080);
        content_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000100);
        if (kvPairBuilder_ == null) {
          kvPair_ = java.util.Collections.emptyList();
          // Clearing 0x200 marks the shared empty list as not owned, so the next add copies it
          // first.
          bitField0_ = (bitField0_ & ~0x00000200);
        } else {
          kvPairBuilder_.clear();
        }
        return this;
      }
      
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return ChatProto.internal_static_ocs_Chat_descriptor;
      }
      
      public Chat getDefaultInstanceForType() {
        return Chat.getDefaultInstance();
      }
      
      /**
       * Throws if any required field or any pair's key or val is missing; the check runs on the
       * built result, not on the builder.
       */
      public Chat build() {
        Chat result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Values are copied for every field but presence bits only for set ones, so absent fields
       * carry defaults and their has methods return false on the result.
       */
      public Chat buildPartial() {
        Chat result = new Chat(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.ver_ = ver_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.cmd_ = cmd_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.sender_ = sender_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.userId_ = userId_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.sessionId_ = sessionId_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.msgId_ = msgId_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.timestamp_ = timestamp_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.contentType_ = contentType_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.content_ = content_;
        if (kvPairBuilder_ == null) {
          // Hands the list to the message read-only and gives up ownership: builder and message
          // now share one list, and clearing 0x200 makes the next builder change copy it first, so
          // the built message never sees later edits.
          if (((bitField0_ & 0x00000200) == 0x00000200)) {
            kvPair_ = java.util.Collections.unmodifiableList(kvPair_);
            bitField0_ = (bitField0_ & ~0x00000200);
          }
          result.kvPair_ = kvPair_;
        } else {
          // In field-builder mode the nested builders are built into a separate list for the
          // result.
          result.kvPair_ = kvPairBuilder_.build();
        }
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }
      
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof Chat) {
          return mergeFrom((Chat)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Singular fields present in other overwrite this builder's values, while kv_pair entries
       * from other are appended after the existing ones. A builder holding pairs [a] merged with a
       * message holding [b, c] ends with [a, b, c]; merging that message a second time adds b and
       * c again.
       */
      public Builder mergeFrom(Chat other) {
        if (other == Chat.getDefaultInstance()) return this;
        if (other.hasVer()) {
          setVer(other.getVer());
        }
        if (other.hasCmd()) {
          setCmd(other.getCmd());
        }
        if (other.hasSender()) {
          setSender(other.getSender());
        }
        if (other.hasUserId()) {
          setUserId(other.getUserId());
        }
        if (other.hasSessionId()) {
          setSessionId(other.getSessionId());
        }
        if (other.hasMsgId()) {
          setMsgId(other.getMsgId());
        }
        if (other.hasTimestamp()) {
          setTimestamp(other.getTimestamp());
        }
        if (other.hasContentType()) {
          setContentType(other.getContentType());
        }
        if (other.hasContent()) {
          setContent(other.getContent());
        }
        if (kvPairBuilder_ == null) {
          if (!other.kvPair_.isEmpty()) {
            // With an empty list of its own, the builder adopts other's list as is instead of
            // copying it; the ownership bit is cleared so a later edit copies the list rather than
            // changing other's.
            if (kvPair_.isEmpty()) {
              kvPair_ = other.kvPair_;
              bitField0_ = (bitField0_ & ~0x00000200);
            } else {
              ensureKvPairIsMutable();
              kvPair_.addAll(other.kvPair_);
            }
            onChanged();
          }
        } else {
          if (!other.kvPair_.isEmpty()) {
            // An empty field builder is discarded and other's list adopted, as in the plain-list
            // branch; a new field builder is created only if alwaysUseFieldBuilders requires one.
            if (kvPairBuilder_.isEmpty()) {
              kvPairBuilder_.dispose();
              kvPairBuilder_ = null;
              kvPair_ = other.kvPair_;
              bitField0_ = (bitField0_ & ~0x00000200);
              kvPairBuilder_ = 
                com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                   getKvPairFieldBuilder() : null;
            } else {
              kvPairBuilder_.addAllMessages(other.kvPair_);
            }
          }
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      /**
       * Same rule as the message's isInitialized, but evaluated fresh on every call because the
       * builder's contents can change.
       */
      public final boolean isInitialized() {
        if (!hasVer()) {
          
          return false;
        }
        if (!hasCmd()) {
          
          return false;
        }
        if (!hasSender()) {
          
          return false;
        }
        if (!hasUserId()) {
          
          return false;
        }
        if (!hasSessionId()) {
          
          return false;
        }
        for (int i = 0; i < getKvPairCount(); i++) {
          if (!getKvPair(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }
      
      /**
       * If parsing fails partway, the fields read so far are merged in the finally block before
       * the exception propagates, so this builder can be left partly updated.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        Chat parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (Chat) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      private int bitField0_;
      
      // required uint32 ver = 1;
      private int ver_ ;
      public boolean hasVer() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public int getVer() {
        return ver_;
      }
      /**
       * Any int is accepted, including 0 and negatives, which stand for unsigned values above
       * 2147483647 on the wire; setting marks ver present even when the value is 0.
       */
      public Builder setVer(int value) {
        bitField0_ |= 0x00000001;
        ver_ = value;
        onChanged();
        return this;
      }
      public Builder clearVer() {
        bitField0_ = (bitField0_ & ~0x00000001);
        ver_ = 0;
        onChanged();
        return this;
      }
      
      // required .ocs.Chat.CmdType cmd = 2 [default = MESSAGE_ASK];
      private CmdType cmd_ = CmdType.MESSAGE_ASK;
      public boolean hasCmd() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public CmdType getCmd() {
        return cmd_;
      }
      /**
       * Null is rejected before any state changes, so a failed call leaves both the value and its
       * presence bit as they were.
       */
      public Builder setCmd(CmdType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000002;
        cmd_ = value;
        onChanged();
        return this;
      }
      /**
       * Restores MESSAGE_ASK and clears presence; because cmd is checked by isInitialized, build()
       * then fails until cmd is set again.
       */
      public Builder clearCmd() {
        bitField0_ = (bitField0_ & ~0x00000002);
        cmd_ = CmdType.MESSAGE_ASK;
        onChanged();
        return this;
      }
      
      // required .ocs.Chat.MsgSender sender = 3 [default = SERVER];
      private MsgSender sender_ = MsgSender.SERVER;
      public boolean hasSender() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public MsgSender getSender() {
        return sender_;
      }
      public Builder setSender(MsgSender value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000004;
        sender_ = value;
        onChanged();
        return this;
      }
      public Builder clearSender() {
        bitField0_ = (bitField0_ & ~0x00000004);
        sender_ = MsgSender.SERVER;
        onChanged();
        return this;
      }
      
      // required uint32 user_id = 4;
      private int userId_ ;
      public boolean hasUserId() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public int getUserId() {
        return userId_;
      }
      public Builder setUserId(int value) {
        bitField0_ |= 0x00000008;
        userId_ = value;
        onChanged();
        return this;
      }
      public Builder clearUserId() {
        bitField0_ = (bitField0_ & ~0x00000008);
        userId_ = 0;
        onChanged();
        return this;
      }
      
      // required bytes session_id = 5;
      private com.google.protobuf.ByteString sessionId_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasSessionId() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public com.google.protobuf.ByteString getSessionId() {
        return sessionId_;
      }
      /**
       * An empty ByteString is accepted and still marks session_id present, which is enough to
       * pass isInitialized.
       */
      public Builder setSessionId(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
        sessionId_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears presence and restores the default instance's EMPTY value; build() then fails until
       * session_id is set again.
       */
      public Builder clearSessionId() {
        bitField0_ = (bitField0_ & ~0x00000010);
        sessionId_ = getDefaultInstance().getSessionId();
        onChanged();
        return this;
      }
      
      // optional uint32 msg_id = 6;
      private int msgId_ ;
      public boolean hasMsgId() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public int getMsgId() {
        return msgId_;
      }
      public Builder setMsgId(int value) {
        bitField0_ |= 0x00000020;
        msgId_ = value;
        onChanged();
        return this;
      }
      public Builder clearMsgId() {
        bitField0_ = (bitField0_ & ~0x00000020);
        msgId_ = 0;
        onChanged();
        return this;
      }
      
      // optional uint32 timestamp = 7;
      private int timestamp_ ;
      public boolean hasTimestamp() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public int getTimestamp() {
        return timestamp_;
      }
      public Builder setTimestamp(int value) {
        bitField0_ |= 0x00000040;
        timestamp_ = value;
        onChanged();
        return this;
      }
      public Builder clearTimestamp() {
        bitField0_ = (bitField0_ & ~0x00000040);
        timestamp_ = 0;
        onChanged();
        return this;
      }
      
      // optional uint32 content_type = 8;
      private int contentType_ ;
      public boolean hasContentType() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      public int getContentType() {
        return contentType_;
      }
      public Builder setContentType(int value) {
        bitField0_ |= 0x00000080;
        contentType_ = value;
        onChanged();
        return this;
      }
      public Builder clearContentType() {
        bitField0_ = (bitField0_ & ~0x00000080);
        contentType_ = 0;
        onChanged();
        return this;
      }
      
      // optional bytes content = 9;
      private com.google.protobuf.ByteString content_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasContent() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      public com.google.protobuf.ByteString getContent() {
        return content_;
      }
      public Builder setContent(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000100;
        content_ = value;
        onChanged();
        return this;
      }
      public Builder clearContent() {
        bitField0_ = (bitField0_ & ~0x00000100);
        content_ = getDefaultInstance().getContent();
        onChanged();
        return this;
      }
      
      // repeated .ocs.Chat.Parameter kv_pair = 10;
      private java.util.List<Parameter> kvPair_ =
        java.util.Collections.emptyList();
      /**
       * Copy-on-write: if the builder does not own kvPair_ (bit 0x200 clear), it is replaced by a
       * new ArrayList holding the same elements before any change. This keeps the shared empty
       * list and lists already handed to built or merged messages untouched.
       */
      private void ensureKvPairIsMutable() {
        if (!((bitField0_ & 0x00000200) == 0x00000200)) {
          kvPair_ = new java.util.ArrayList<Parameter>(kvPair_);
          bitField0_ |= 0x00000200;
         }
      }
      
      private com.google.protobuf.RepeatedFieldBuilder<
          Parameter, Parameter.Builder, ParameterOrBuilder> kvPairBuilder_;
      
      /**
       * Read-only view in plain mode; in field-builder mode the list comes from the nested
       * builders' current messages.
       */
      public java.util.List<Parameter> getKvPairList() {
        if (kvPairBuilder_ == null) {
          return java.util.Collections.unmodifiableList(kvPair_);
        } else {
          return kvPairBuilder_.getMessageList();
        }
      }
      public int getKvPairCount() {
        if (kvPairBuilder_ == null) {
          return kvPair_.size();
        } else {
          return kvPairBuilder_.getCount();
        }
      }
      public Parameter getKvPair(int index) {
        if (kvPairBuilder_ == null) {
          return kvPair_.get(index);
        } else {
          return kvPairBuilder_.getMessage(index);
        }
      }
      /**
       * Replaces the entry at index; in plain mode null is rejected and an index outside 0..size-1
       * raises IndexOutOfBoundsException from the list.
       */
      public Builder setKvPair(
          int index, Parameter value) {
        if (kvPairBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureKvPairIsMutable();
          kvPair_.set(index, value);
          onChanged();
        } else {
          kvPairBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * Calls build() on the supplied builder, so an incomplete Parameter throws here rather than
       * at the outer build().
       */
      public Builder setKvPair(
          int index, Parameter.Builder builderForValue) {
        if (kvPairBuilder_ == null) {
          ensureKvPairIsMutable();
          kvPair_.set(index, builderForValue.build());
          onChanged();
        } else {
          kvPairBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      public Builder addKvPair(Parameter value) {
        if (kvPairBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureKvPairIsMutable();
          kvPair_.add(value);
          onChanged();
        } else {
          kvPairBuilder_.addMessage(value);
        }
        return this;
      }
      public Builder addKvPair(
          int index, Parameter value) {
        if (kvPairBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureKvPairIsMutable();
          kvPair_.add(index, value);
          onChanged();
        } else {
          kvPairBuilder_.addMessage(index, value);
        }
        return this;
      }
      public Builder addKvPair(
          Parameter.Builder builderForValue) {
        if (kvPairBuilder_ == null) {
          ensureKvPairIsMutable();
          kvPair_.add(builderForValue.build());
          onChanged();
        } else {
          kvPairBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      public Builder addKvPair(
          int index, Parameter.Builder builderForValue) {
        if (kvPairBuilder_ == null) {
          ensureKvPairIsMutable();
          kvPair_.add(index, builderForValue.build());
          onChanged();
        } else {
          kvPairBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Takes ownership of the list first, then appends the values in iteration order.
       */
      public Builder addAllKvPair(
          java.lang.Iterable<? extends Parameter> values) {
        if (kvPairBuilder_ == null) {
          ensureKvPairIsMutable();
          super.addAll(values, kvPair_);
          onChanged();
        } else {
          kvPairBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * In plain mode, drops back to the shared empty list and clears the ownership bit instead of
       * emptying the old list, which a built message may still be sharing.
       */
      public Builder clearKvPair() {
        if (kvPairBuilder_ == null) {
          kvPair_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000200);
          onChanged();
        } else {
          kvPairBuilder_.clear();
        }
        return this;
      }
      /**
       * Takes ownership before removing, so a message built earlier keeps its own entries.
       */
      public Builder removeKvPair(int index) {
        if (kvPairBuilder_ == null) {
          ensureKvPairIsMutable();
          kvPair_.remove(index);
          onChanged();
        } else {
          kvPairBuilder_.remove(index);
        }
        return this;
      }
      /**
       * Switches to field-builder mode if not already in it and returns a live builder for the
       * entry at index; edits to it appear in the next build.
       */
      public Parameter.Builder getKvPairBuilder(
          int index) {
        return getKvPairFieldBuilder().getBuilder(index);
      }
      public ParameterOrBuilder getKvPairOrBuilder(
          int index) {
        if (kvPairBuilder_ == null) {
          return kvPair_.get(index);  } else {
          return kvPairBuilder_.getMessageOrBuilder(index);
        }
      }
      public java.util.List<? extends ParameterOrBuilder> 
           getKvPairOrBuilderList() {
        if (kvPairBuilder_ != null) {
          return kvPairBuilder_.getMessageOrBuilderList();
        } else {
          return java.util.Collections.unmodifiableList(kvPair_);
        }
      }
      /**
       * Appends a builder starting from the default Parameter; key and val start unset, so the
       * outer build() fails until both are filled in.
       */
      public Parameter.Builder addKvPairBuilder() {
        return getKvPairFieldBuilder().addBuilder(
            Parameter.getDefaultInstance());
      }
      public Parameter.Builder addKvPairBuilder(
          int index) {
        return getKvPairFieldBuilder().addBuilder(
            index, Parameter.getDefaultInstance());
      }
      public java.util.List<Parameter.Builder> 
           getKvPairBuilderList() {
        return getKvPairFieldBuilder().getBuilderList();
      }
      /**
       * Creates the field builder from the current list, passing whether this builder owns it so
       * the field builder knows whether it may change it in place or must copy it. kvPair_ is then
       * set to null so no code keeps reading the stale list.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          Parameter, Parameter.Builder, ParameterOrBuilder> 
          getKvPairFieldBuilder() {
        if (kvPairBuilder_ == null) {
          kvPairBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
              Parameter, Parameter.Builder, ParameterOrBuilder>(
                  kvPair_,
                  ((bitField0_ & 0x00000200) == 0x00000200),
                  getParentForChildren(),
                  isClean());
          kvPair_ = null;
        }
        return kvPairBuilder_;
      }
    }
    
    static {
      // Same pattern as Parameter's default instance: no-init constructor, then initFields, inside
      // the class initializer.
      defaultInstance = new Chat(true);
      defaultInstance.initFields();
    }
  }
  
  /**
   * Read-side view shared by Chat and Chat.Builder, so code that only inspects fields can accept
   * either.
   */
  public interface ChatOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    
    // required uint32 ver = 1;
    boolean hasVer();
    int getVer();
    
    // required .ocs.Chat.CmdType cmd = 2 [default = MESSAGE_ASK];
    boolean hasCmd();
    Chat.CmdType getCmd();
    
    // required .ocs.Chat.MsgSender sender = 3 [default = SERVER];
    boolean hasSender();
    Chat.MsgSender getSender();
    
    // required uint32 user_id = 4;
    boolean hasUserId();
    int getUserId();
    
    // required bytes session_id = 5;
    boolean hasSessionId();
    com.google.protobuf.ByteString getSessionId();
    
    // optional uint32 msg_id = 6;
    boolean hasMsgId();
    int getMsgId();
    
    // optional uint32 timestamp = 7;
    boolean hasTimestamp();
    int getTimestamp();
    
    // optional uint32 content_type = 8;
    boolean hasContentType();
    int getContentType();
    
    // optional bytes content = 9;
    boolean hasContent();
    com.google.protobuf.ByteString getContent();
    
    // repeated .ocs.Chat.Parameter kv_pair = 10;
    java.util.List<Chat.Parameter> 
        getKvPairList();
    Chat.Parameter getKvPair(int index);
    int getKvPairCount();
    java.util.List<? extends Chat.ParameterOrBuilder> 
        getKvPairOrBuilderList();
    Chat.ParameterOrBuilder getKvPairOrBuilder(
        int index);
  }
  
  /**
   * Assigned by the assigner callback in the static block below; the getDescriptor methods of the
   * messages and enums read these.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_ocs_Chat_descriptor;
  private static 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_ocs_Chat_fieldAccessorTable;
  
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_ocs_Chat_Parameter_descriptor;
  private static 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_ocs_Chat_Parameter_fieldAccessorTable;
  
  /**
   * Returns the file-level descriptor built in the static block, the root from which the message
   * and enum descriptors are taken.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized schema held as string fragments; the runtime joins and parses them, and the field
    // numbers, enum numbers and type order used throughout this class must agree with what it
    // describes.
    java.lang.String[] descriptorData = {
      "\n\020chat_proto.proto\022\003ocs\"\356\003\n\004Chat\022\013\n\003ver\030" +
      "\001 \002(\r\022+\n\003cmd\030\002 \002(\0162\021.ocs.Chat.CmdType:\013M" +
      "ESSAGE_ASK\022+\n\006sender\030\003 \002(\0162\023.ocs.Chat.Ms" +
      "gSender:\006SERVER\022\017\n\007user_id\030\004 \002(\r\022\022\n\nsess" +
      "ion_id\030\005 \002(\014\022\016\n\006msg_id\030\006 \001(\r\022\021\n\ttimestam" +
      "p\030\007 \001(\r\022\024\n\014content_type\030\010 \001(\r\022\017\n\007content" +
      "\030\t \001(\014\022$\n\007kv_pair\030\n \003(\0132\023.ocs.Chat.Param" +
      "eter\032%\n\tParameter\022\013\n\003key\030\001 \002(\014\022\013\n\003val\030\002 \002" +
      "(\014\"\235\001\n\007CmdType\022\017\n\013MESSAGE_ASK\020\000\022\017\n\013MESSA" +
      "GE_ANS\020\001\022\017\n\013MESSAGE_ACK\020\002\022\022\n\016HEART_BEAT",
      "_REQ\020\003\022\022\n\016HEART_BEAT_RES\020\004\022\021\n\rHANDSHAKE_R" +
      "EQ\020\005\022\021\n\rHANDSHAKE_ACK\020\006\022\021\n\rHANDSHAKE_NAK\020" +
      "\007\"#\n\tMsgSender\022\n\n\006SERVER\020\000\022\n\n\006CLIENT\020\001B\024\n\007" +
      "com.ocsB\tChatProto"
    };
    // Callback run by the runtime once the file descriptor exists: it stores the root and picks
    // out Chat as the first top-level message and Parameter as Chat's first nested type, both by
    // position.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          internal_static_ocs_Chat_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // The name arrays list accessor stems in field order; the accessor table looks up
          // methods such as getVer and hasVer by these names, so each entry must match an existing
          // accessor.
          internal_static_ocs_Chat_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_ocs_Chat_descriptor,
              new java.lang.String[] { "Ver", "Cmd", "Sender", "UserId", "SessionId", "MsgId", "Timestamp", "ContentType", "Content", "KvPair", });
          internal_static_ocs_Chat_Parameter_descriptor =
            internal_static_ocs_Chat_descriptor.getNestedTypes().get(0);
          internal_static_ocs_Chat_Parameter_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_ocs_Chat_Parameter_descriptor,
              new java.lang.String[] { "Key", "Val", });
          // Returning null tells the runtime that no extension registry needs to be filled for
          // this schema.
          return null;
        }
      };
    // The empty array means this schema imports no other schema files.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
  }
}
