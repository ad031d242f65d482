package unnamed;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

/**
 * Объект, поддерживающий обработчики изменения режима "Картинка в картинке" ({@code PiP})
 */
public interface PipModeListenerHost {

	/**
	 * Добавляет обработчик изменения режима "Картинка в картинке"
	 */
	void addOnPictureInPictureModeChangedListener(@NonNull Consumer<PipModeChangedInfo> listener);

	/**
	 * Удаляет ранее добавленный обработчик изменения режима "Картинка в картинке"
	 */
	void removeOnPictureInPictureModeChangedListener(@NonNull Consumer<PipModeChangedInfo> listener);
}
