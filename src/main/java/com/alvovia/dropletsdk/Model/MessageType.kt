/*
 * Lists the message kinds; each name is stored verbatim as the type.
 */
package com.alvovia.dropletsdk.Model

enum class MessageType {
    text,
    image,
    location,
    video,
    voice,
    sticker
}
